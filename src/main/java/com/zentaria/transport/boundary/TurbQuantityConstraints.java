/*
 * Adds boundary constraints that tie a flow or turbulence quantity's up and down values to an
 * assigned variable, or to zero when no variable is assigned. defineEquations uses the quantity,
 * variable and forcing flags inherited from VariableAssign. It chooses between an in-plane vector
 * form and a plain form, and between symmetric test functions and tests built from the constraint.
 * It then adds the constraint on one side or both, depending on side.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB.Res;

public class TurbQuantityConstraints extends VariableAssign {
   /**
    * An empty string gives constraints on both sides, while "up" or "down" restricts them to that
    * side. Only the third constructor changes it.
    */
   private String side = "";

   public TurbQuantityConstraints(IPhysicalQuantity quantity, VariableDataBase base, Appl2Model.VarAssign... assigns) {
      super(quantity, base, assigns);
   }

   public TurbQuantityConstraints(VariableDataBase base, Appl2Model.VarAssign... assigns) {
      super(base, assigns);
   }

   public TurbQuantityConstraints(VariableDataBase base, String side, Appl2Model.VarAssign... assigns) {
      super(base, assigns);
      this.side = side;
   }

   @Override
   public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
      boolean swirlVelocity = false;
      boolean dissipationRate = false;
      // Both dissipation-rate quantities are flagged here, and the flag later overrides the test
      // choice.
      if (PhysicalQuantityID.TURBULENTDISSIPATIONRATE.hasSameID(this.quantity) || PhysicalQuantityID.SPECIFICDISSIPATIONRATE.hasSameID(this.quantity)) {
         dissipationRate = true;
      }

      if (PhysicalQuantityID.VELOCITY.hasSameID(this.quantity)) {
         // Only a velocity can count as swirl. When the swirl property reads "1", the vector
         // constraint keeps every component instead of being projected in plane.
         swirlVelocity = context.getProp(Res.SwirlFlow.name()) != null && context.getModelApplProp(Res.SwirlFlow.name()).getString(Res.SwirlFlow.name()).equals("1");
      }

      VariableRef quantityRef = model.dependentVariable(this.quantity, new String[0]);
      // Nothing is added when the model has no dependent variable for this quantity.
      if (quantityRef == null) {
         return;
      }

      Expression up = quantityRef.apply("up");
      Expression down = quantityRef.apply("down");
      Expression upConstraint;
      Expression downConstraint;
      if (this.variable != null) {
         Expression value = model.variable(this.variable);
         // When forcedSet is true, forced alone decides; otherwise the feature's setting decides.
         // For example, forcedSet=true and forced=false give a non-symmetric test whatever the
         // feature says.
         boolean symmetric = this.forcedSet && this.forced || !this.forcedSet && ApplFeatureUtil.useSymmetricConstraint(feature);
         Expression upTest;
         Expression downTest;
         if (value.isVector() && !swirlVelocity) {
            // Each constraint is value minus the side value, so it is zero exactly when the
            // quantity equals the assigned value there.
            upConstraint = ExprUtil.inPlane(up.negate().plus(value));
            downConstraint = ExprUtil.inPlane(down.negate().plus(value));
            upTest = symmetric ? ExprUtil.inPlane(up.negate().test()) : upConstraint.test();
            downTest = symmetric ? ExprUtil.inPlane(down.negate().test()) : downConstraint.test();
         } else {
            upConstraint = up.negate().plus(value);
            downConstraint = down.negate().plus(value);
            upTest = symmetric ? up.negate().test() : upConstraint.test();
            downTest = symmetric ? down.negate().test() : downConstraint.test();
         }

         // dissipation rates always use the variable's own test function
         if (dissipationRate) {
            upTest = up.negate().test();
            downTest = down.negate().test();
         }

         // Any side other than "up" or "down", including the empty default, falls through to
         // adding both constraints.
         if (this.side.equals("up")) {
            model.addConstraint(upConstraint, upTest, feature.selection(), VariableInfo.constraint(quantityRef.variableName(), feature));
         } else if (this.side.equals("down")) {
            model.addConstraint(downConstraint, downTest, feature.selection(), VariableInfo.constraint(quantityRef.variableName(), feature));
         } else {
            model.addConstraint(upConstraint, upTest, feature.selection(), VariableInfo.constraint(quantityRef.variableName(), feature));
            model.addConstraint(downConstraint, downTest, feature.selection(), VariableInfo.constraint(quantityRef.variableName(), feature));
         }
      } else {
         // With no assigned variable, the quantity is constrained to zero, through the negated
         // side value, on each side that side allows.
         if (!this.side.equals("down")) {
            model.addConstraint(up.negate(), up.negate().test(), feature.selection(), VariableInfo.constraint(quantityRef.variableName(), feature));
         }
         if (!this.side.equals("up")) {
            model.addConstraint(down.negate(), down.negate().test(), feature.selection(), VariableInfo.constraint(quantityRef.variableName(), feature));
         }
      }

   }
}
