/*
 * Builds, or extends, one shared element set naming the mesh elements adjacent to wall boundaries.
 * defineEquations turns the feature's boundary entities into a bndadj(...) expression. The first
 * time the set name is seen, it creates the set together with a hidden scalar variable. On later
 * calls it joins the new expression to the existing one with ||. Either way, it finally selects
 * the whole geometry for the set.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ModelHook;
import com.zentaria.model.applapi.SimpleSelection;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.Model;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportExpressions;

public class WallElementSetBuilder implements ModelHook {
   public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {
   }

   public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
      // The name depends only on the model, so every feature calling this writes into the same
      // set.
      String setName = TransportExpressions.getWallBoundaryName(model, false);
      // Boundaries have one dimension less than space, for example faces in three dimensions.
      int[] boundaries = feature.selection().entities(context.getNSDims() - 1);
      String expression;
      // Boundaries {3,7,9} give "bndadj(3,7,9)". An empty selection gives "0", so this feature
      // adds no elements.
      if (boundaries.length != 0) {
         // elements adjacent to the selected wall boundaries
         expression = "bndadj(";

         for(int i = 0; i < boundaries.length; ++i) {
            expression = expression + boundaries[i];
            if (i < boundaries.length - 1) {
               expression = expression + ",";
            }
         }

         expression = expression + ")";
      } else {
         expression = "0";
      }

      Model zentariaModel = model.getModel();
      // An index of -1 means no set of this name exists yet.
      if (zentariaModel.elementSet().index(setName) == -1) {
         zentariaModel.elementSet().create(setName);
         zentariaModel.elementSet(setName).setDerivedFrom(context.getModelApplMode());
         zentariaModel.elementSet(setName).set(setName, expression);
         String prefix = model.variablePrefix();
         VariableInfo info = VariableInfo.xmesh(zentariaModel);
         info.description("Wall_element_set").group("Element_set_variables");
         info.doPlot(false);
         model.variableContainer().addScalarVariable(prefix + setName, null, new SimpleSelection(feature.selection()), info);
      } else {
         // extend the existing element set with this feature's boundaries
         String existing = zentariaModel.elementSet(setName).get(setName);
         // An existing "0" is replaced rather than extended. For example, "bndadj(3)" followed by
         // a new "bndadj(5)" becomes "bndadj(3) || bndadj(5)".
         if (!existing.equals("0")) {
            expression = existing + " || " + expression;
         }

         zentariaModel.elementSet(setName).set(setName, expression);
      }

      // This runs on both paths, so the set always covers the whole geometry at full space
      // dimension with inheritance on.
      zentariaModel.elementSet(setName).selection().geom(model.geomTag(), context.getNSDims()).all().inherit(true);
   }
}
