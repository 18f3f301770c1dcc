// Stand-in for the Zentaria host API: what a plug-in implements to provide physical quantities and material models.
package com.zentaria.model.internal.physics;

import com.zentaria.model.applapi.IMultiphysicsItem;
import com.zentaria.model.internal.MaterialModelList;
import com.zentaria.model.internal.ModelEntity;

import java.util.List;

public interface IPhysicalQuantityProvider {
    /** Which quantities or models the host asks for. */
    enum TYPE {
        BUILDER, ALL, BUILT_IN
    }

    List<PhysicalQuantity> create(TYPE type);

    List<PhysicalConstant> createConstants();

    void addMaterialModels(MaterialModelList matmodels, TYPE type);

    com.zentaria.model.applapi.IVariableData getVariableData(com.zentaria.model.internal.Model model);

    IMultiphysicsItem createMultiphysicsInstance(ModelEntity modelEntity);

    String[][] getMMPropertyFor3XProperty(String var);
}
