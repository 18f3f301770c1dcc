/*
 * Heat transfer feature for translational motion on full-dimension domains, where the user
 * supplies the velocity u. It adds no physics itself but returns hook lists that attach convection
 * and diffusion terms, gas/liquid properties and, outside moving frames, stabilization. Its
 * feature hooks declare u with its own display symbol, and its physics hook exposes u as a feature
 * variable.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.HeatTransferEquations;
import com.zentaria.transport.features.heat.HeatConsistentStabilizationFeature;
import com.zentaria.transport.features.heat.InconsistentStabilization;
import com.zentaria.transport.physics.GasLiquidProperties;
import com.zentaria.transport.physics.terms.ConvectionTerm;
import com.zentaria.transport.physics.terms.DiffusionTerm;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

public class TranslationalMotionFeature extends ApplFeatureImpl implements FeatureHook, PhysicsHook {
   public TranslationalMotionFeature(AppContext context) throws FlException {
      super(HeatDB.Res.TranslationalMotion.name(), HeatDB.Res.TranslationalMotion.descr(), HeatDB.Res.TranslationalMotion.shortName(), context);
   }

   public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
      // A moving frame gets only the gas/liquid property hook. A fixed frame also gets consistent
      // and inconsistent stabilization.
      return context.getSDim(feature.getFrameType()).isMovingFrame()?new ModelHook[]{new GasLiquidProperties()}:new ModelHook[]{new GasLiquidProperties(), new HeatConsistentStabilizationFeature(context), new InconsistentStabilization(context)};
   }

   public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) {
      // A moving frame gets this feature and convection only. A fixed frame adds consistent
      // stabilization and diffusion. The stabilization instance here is separate from the one in
      // the model hooks.
      return context.getSDim(feature.getFrameType()).isMovingFrame()?new PhysicsHook[]{this, new ConvectionTerm()}:new PhysicsHook[]{this, new HeatConsistentStabilizationFeature(context), new DiffusionTerm(), new ConvectionTerm()};
   }

   public int[] getDimensions(AppContext context, int dim) {
      return new int[]{context.getSDimMax()};
   }

   public IApplFeature.Type getType() {
      return IApplFeature.Type.EXCLUSIVE;
   }

   public FeatureHook[] getFeatureHooks() {
      Vector list = new Vector();
      list.add(this);
      list.add(new DiffusionTerm(false));
      // The raw Vector is turned into a typed FeatureHook array: this feature first, then a
      // diffusion term built with false.
      return (FeatureHook[])list.toArray(new FeatureHook[0]);
   }

   public void defineDependencies(PropertyBuilder builder, AppContext context) {
   }

   public void setDefaults(PropertyBuilder builder, AppContext context) {
   }

   public void defineGroups(PropertyBuilder builder, AppContext context) {
   }

   public void defineParameters(PropertyBuilder builder, AppContext context) {
      // u is declared as a parameter whose displayed symbol is u_trans.
      builder.declare(TransportDB.Var.u).setSymbol("\\mathbf{u}_{\\textrm{trans}}");
   }

   public void defineOptions(PropertyBuilder builder, AppContext context) {
   }

   public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
      // u becomes a feature variable with the add flag set, so other code can read the velocity
      // entered here.
      model.addFeatureVariable(TransportDB.Var.u.name(), feature, model.newVarInfo().add(true));
   }

   public LicenseType[] licenseRequirements() {
      return new LicenseType[0];
   }

   public EquationDisplay createEquationDisplay(StudyFeature studyFeature, PhysicsFeature feature, AppContext context) {
      // The equation display comes from the shared heat transfer equation builder rather than one
      // built here.
      return new HeatTransferEquations(context, feature, studyFeature);
   }
}
