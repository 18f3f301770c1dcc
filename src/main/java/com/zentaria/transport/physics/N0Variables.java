/*
 * Contributes a weak-form term for the feature: the N0 expression times the pressure test
 * function. It also gives the N0 parameter a physical dimension that depends on how far the stored
 * entity dimension sits below the maximum space dimension. Every other hook method is left empty.
 */
package com.zentaria.transport.physics;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.BaseDimensions;

public class N0Variables implements ModelHook, FeatureHook {
   /**
    * Fixed at construction. It is read only by defineParameters to pick the unit of N0.
    */
   private int entityDimension;

   public N0Variables(int entityDimension) {
      this.entityDimension = entityDimension;
   }

   @Override
   public void defineDependencies(PropertyBuilder builder, AppContext context) {
   }

   @Override
   public void setDefaults(PropertyBuilder builder, AppContext context) throws FlException {
   }

   @Override
   public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) throws FlException {
      VariableRef pressure = model.getQuantityVariable(PhysicalQuantityID.PRESSURE, new String[0]);
      Expression n0 = model.getFeatureExpression(TransportDB.Var.N0.name(), feature);
      // N0 times the pressure test function, on the feature's entity dimension
      Expression contribution = n0.scale(pressure.testFunction());
      // The term is restricted to the feature's own entity dimension, taken from feature.getEdim()
      // rather than from the stored entityDimension.
      Expression restricted = contribution.restrictToDimension(context.getSDim(model.getGeometry()), feature.getEdim());
      model.addWeakExpression(restricted, feature.selection(), new boolean[0]);
   }

   @Override
   public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) throws FlException {
   }

   @Override
   public void defineGroups(PropertyBuilder builder, AppContext context) throws FlException {
   }

   @Override
   public void defineParameters(PropertyBuilder builder, AppContext context) throws FlException {
      ParamSpec spec = builder.getParamSpec(TransportDB.Var.N0);
      // For example, with a maximum space dimension of 3: entity dimension 2 gives a mass flux, 1
      // gives kg/(m·s), and 0 gives kg/s. Any other value leaves the dimension of the spec
      // unchanged.
      if (this.entityDimension == context.getSDimMax() - 1) {
         spec.setDimension(PhysicalQuantityID.MASSFLUX.dimension());
      } else if (this.entityDimension == context.getSDimMax() - 2) {
         spec.setDimension(BaseDimensions.fromUnits(new String[]{"m^-1", "kg", "s^-1"}));
      } else if (this.entityDimension == context.getSDimMax() - 3) {
         spec.setDimension(BaseDimensions.fromUnits(new String[]{"kg", "s^-1"}));
      }

   }

   @Override
   public void defineOptions(PropertyBuilder builder, AppContext context) throws FlException {
   }
}
