/*
 * Supplies the reaction interface's physical quantities to the model framework. For any type other
 * than BUILDER it returns three scalar quantities: molar heat capacity, energy per amount and
 * surface site concentration, each built with false as its last argument. Every other interface
 * method contributes nothing: empty lists, null, or no material models.
 */
package com.zentaria.transport.reaction.util;

import com.zentaria.model.applapi.IMultiphysicsItem;
import com.zentaria.model.applapi.IVariableData;
import com.zentaria.model.internal.MaterialModelList;
import com.zentaria.model.internal.Model;
import com.zentaria.model.internal.ModelEntity;
import com.zentaria.model.internal.physics.IPhysicalQuantityProvider;
import com.zentaria.model.internal.physics.PhysicalConstant;
import com.zentaria.model.internal.physics.PhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.param.ScalarSpec;
import com.zentaria.transport.util.RelDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReactionPhysicalQuantityProvider implements IPhysicalQuantityProvider {
   public List<PhysicalQuantity> create(TYPE type) {
      // BUILDER gets an empty list, so none of the three quantities reaches that type.
      if(type == TYPE.BUILDER) {
         return Collections.emptyList();
      } else {
         ArrayList quantities = new ArrayList();
         quantities.add(new PhysicalQuantity(PhysicalQuantityID.MOLARHEATCAPACITY, RelDB.Var.Cp.name(), new ScalarSpec(RelDB.Var.Cp.descr()), false));
         quantities.add(new PhysicalQuantity(PhysicalQuantityID.ENERGYPERAMOUNT, RelDB.Var.h.name(), new ScalarSpec(RelDB.Var.h.descr()), false));
         // Unlike the first two, which take their name and description from RelDB.Var, gamma is
         // named literally, and its ScalarSpec also carries the TeX symbol \gamma.
         quantities.add(new PhysicalQuantity(PhysicalQuantityID.SURFACECONCENTRATION, "gamma", new ScalarSpec("surface_site_concentration", "\\gamma"), false));
         return quantities;
      }
   }

   public List<PhysicalConstant> createConstants() {
      return Collections.emptyList();
   }

   public IVariableData getVariableData(Model model) {
      return null;
   }

   public void addMaterialModels(MaterialModelList list, TYPE type) {
      // No material models are added for any type.
      if(TYPE.ALL.equals(type) || TYPE.BUILT_IN.equals(type)) {
         ;
      }

   }

   public IMultiphysicsItem createMultiphysicsInstance(ModelEntity entity) {
      return null;
   }

   public String[][] getMMPropertyFor3XProperty(String property) {
      return null;
   }
}
