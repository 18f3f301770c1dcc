/*
 * Defines the reference pressure property, a single parameter that defaults to the expression
 * 1[atm] and becomes a model variable over the application mode's selection. The object serves as
 * its own physics hook and feature hook and contributes no model hooks.
 */
package com.zentaria.transport.features.stabilization;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.PropertyImpl;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

public class ReferencePressureFeature extends PropertyImpl implements FeatureHook, PhysicsHook {
   public ReferencePressureFeature(AppContext ac) throws FlException {
      super(TransportDB.Var.pref.name(), TransportDB.Var.pref.descr(), ac);
   }

   public ModelHook[] getModelHooks(PhysicsProp physicsProp, AppContext ac) {
      return new ModelHook[0];
   }

   public PhysicsHook[] getPhysicsHooks(PhysicsProp physicsProp, AppContext ac) {
      return new PhysicsHook[]{this};
   }

   public void defineDependencies(PropertyBuilder pb, AppContext ac) {
   }

   /**
    * The default is stored as an expression string carrying a unit, not as a plain number.
    */
   public void setDefaults(PropertyBuilder pb, AppContext ac) {
      pb.addParameter(TransportDB.Var.pref.name(), "1[atm]");
   }

   public void defineGroups(PropertyBuilder pb, AppContext ac) {
   }

   public void defineParameters(PropertyBuilder pb, AppContext ac) {
      pb.addVariable(TransportDB.Var.pref);
   }

   public void defineOptions(PropertyBuilder pb, AppContext ac) {
   }

   /**
    * Reads the string left in this property's pref entry and wraps it in an Expression. It then
    * defines pref over the whole selection of the application mode with DEFAULT assignment.
    */
   public void defineVariables(Appl2Model am, AppContext ac, PhysicsFeature physicsFeature) {
      LocalSelection selection = ac.getModelApplMode().selection();
      am.defineVariable(TransportDB.Var.pref, new Expression(ac.getModelApplProp(this.getPropName()).getString(TransportDB.Var.pref.name())), selection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.DEFAULT});
   }

   protected FeatureHook[] getFeatureHooks() {
      return new FeatureHook[]{this};
   }
}
