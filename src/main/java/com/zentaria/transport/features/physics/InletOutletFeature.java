/*
 * Serves as both the inlet and the outlet feature. The constructor flag swaps the protected fields
 * that name the condition parameter, the velocity variable and the velocity option, and every
 * other method reads only those fields. Three conditions are offered: normal velocity, Pressure
 * and ZeroPressure. defineDependencies activates pf0 or the velocity variable to match the choice,
 * and getModelHooks compares the parameter string while getPhysicsHooks checks which variable is
 * active. The inlet defaults to velocity and the outlet to ZeroPressure.
 */
package com.zentaria.transport.features.physics;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.quantity.QuantityConstraint;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.AppContext;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.boundary.VariableConstraint;
import com.zentaria.transport.boundary.film.VelocityBoundary;
import com.zentaria.transport.boundary.condition.PressureVelocityCondition;
import com.zentaria.transport.util.ReDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.license.LicenseType;

/**
 * Inlet or outlet condition of the film: given pressure, zero pressure or normal velocity.
 */
public class InletOutletFeature extends ApplFeatureImpl implements FeatureHook {

   /**
    * The initializers give inlet values and are read by subclasses. They run after the super call
    * but before the constructor body, so the outlet branch there overwrites them.
    */
   protected ResourceDataBase condition = ReDB.Res.InletCondition;
   protected VariableDataBase inflowVariable = TransportDB.Var.U0in;
   protected ResourceDataBase velocityType = TransportDB.Res.NormalInflowVelocity;
   protected boolean outlet = false;

   /**
	* Defines an inlet boundary condition feature, or an outlet one if <code>isOutlet</code> is set.
	*
	* @param ctx      the context of the feature
	* @param isOutlet whether the feature is an outlet
	*/
   public InletOutletFeature(AppContext ctx, boolean isOutlet) {
     // The node resource (Outlet or Inlet) is fixed in super, before the fields are switched.
     super(isOutlet ? TransportDB.Res.Outlet : TransportDB.Res.Inlet, ctx);
     outlet = isOutlet;
     if (isOutlet) {
       condition = ReDB.Res.OutletCondition;
       inflowVariable = TransportDB.Var.U0out;
       velocityType = TransportDB.Res.NormalOutflowVelocity;
     }
   }

   @Override
   public int[] getDimensions(AppContext context, int geomRep) {
	  // Works one dimension below the maximum; FilmDampingFeature lowers this by one more for its
	  // children.
	  return new int[]{context.getSDimMax() - 1};
   }

   /**
	* Creates the boundary condition selected by the inlet or outlet condition parameter.
	*
	* @param feat    the feature to condig
	* @param context the context of the feature
	* @return the boundary condition, see description
	* @see VariableConstraint
	*/
   @Override
   public ModelHook[] getModelHooks(PhysicsFeature feat, AppContext context) {
	  // Stays empty when the condition string matches none of the three options.
	  ModelHook[] boundaries = new ModelHook[0];

	  if (feat.getParamValue(condition.name()).getString().equals(TransportDB.Res.Pressure.name())) {
		 boundaries = new ModelHook[]{ new VariableConstraint(ReDB.Var.pf0) };
	  }
	  else if (feat.getParamValue(condition.name()).getString().equals(ReDB.Res.ZeroPressure.name())) {
		 // ZeroPressure constrains the pressure quantity with no assignments, as BorderFeature
		 // does.
		 boundaries = new ModelHook[]{new QuantityConstraint(PhysicalQuantityID.PRESSURE, null, new Appl2Model.VarAssign[0])};
	  } else if (feat.getParamValue(condition.name()).getString().equals(velocityType.name())) {
		 boundaries = new ModelHook[]{new VelocityBoundary(inflowVariable, outlet)};
	  }
	  return boundaries;
   }

   @Override
   public IApplFeature.Type getType() {
	  return IApplFeature.Type.EXCLUSIVE;
   }

   @Override
   public PhysicsHook[] getPhysicsHooks(PhysicsFeature feat, AppContext context) {
	  PhysicsHook[] boundaries = new PhysicsHook[0];

	  // Chooses by activation rather than by the parameter string. Under the rules in
	  // defineDependencies, Pressure activates pf0, the velocity option activates the inflow
	  // variable, and ZeroPressure activates neither, which gives the empty array.
	  if (feat.isActive(ReDB.Var.pf0.name())) {
		 boundaries = new PhysicsHook[]{new VariableConstraint(ReDB.Var.pf0)};
	  } else if (feat.isActive(inflowVariable.name())) {
		 boundaries = new PhysicsHook[]{new VelocityBoundary(inflowVariable, outlet)};
	  }
	  return boundaries;
   }

   @Override
   public LicenseType[] licenseRequirements() {
	  return new LicenseType[]{};
   }

   @Override
   protected FeatureHook[] getFeatureHooks() {
	  return new FeatureHook[]{this};
   }

   @Override
   public void defineDependencies(PropertyBuilder builder, AppContext context) {
	  // Each value is active only for its option: pf0 for Pressure, and U0in or U0out for the
	  // inflow or outflow velocity option.
	  builder.setActiveWhen(ReDB.Var.pf0.name(), condition.name(), new String[]{TransportDB.Res.Pressure.name()}, false);
	  builder.setActiveWhen(inflowVariable.name(), condition.name(), new String[]{velocityType.name()}, false);
   }

   @Override
   public void setDefaults(PropertyBuilder builder, AppContext context) {
	  // For example, an outlet defaults to ZeroPressure, and an inlet defaults to
	  // NormalInflowVelocity.
	  builder.setDefault(condition.name(), (outlet ? ReDB.Res.ZeroPressure.name() : velocityType.name()));
   }

   @Override
   public void defineGroups(PropertyBuilder builder, AppContext context) {
   }

   @Override
   public void defineParameters(PropertyBuilder builder, AppContext context) {
	  builder.setDescription(condition.name(), condition.descr());
	  builder.describe(ReDB.Var.pf0);
	  // Both values are always described, even though only one is active at a time.
	  builder.describe(inflowVariable);
   }

   @Override
   public void defineOptions(PropertyBuilder builder, AppContext context) {
	  // the selectable conditions
	  builder.setOptionList(condition.name(), new ResourceDataBase[]{velocityType, TransportDB.Res.Pressure, ReDB.Res.ZeroPressure});
   }

   @Override
   public EquationDisplay createEquationDisplay(StudyFeature theStudy, PhysicsFeature thePhysics, AppContext ctx) {
	  // The outlet flag and condition resource let the display show the inlet or outlet form.
	  return new PressureVelocityCondition(theStudy, thePhysics, ctx, outlet, condition);
   }
}
