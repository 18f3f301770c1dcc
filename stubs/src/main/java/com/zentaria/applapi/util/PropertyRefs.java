// Stand-in for the Zentaria host API: the names of a feature's properties for its variables and input quantities.
package com.zentaria.applapi.util;

import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;

public class PropertyRefs {
    private PropertyRefs() {
    }

    public static String forVar(PhysicsFeature feature, VariableDataBase var) {
        return ApplFeatureUtil.propertyName(feature, var);
    }

    public static String forQuantity(PhysicsFeature feature, IPhysicalQuantity quantity, String[] components) {
        return ApplFeatureUtil.quantityInput(feature, quantity);
    }
}
