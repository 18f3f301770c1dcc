/*
 * Provides the border condition of the film, selected by the BorderCondition parameter from three
 * options: ZeroPressure, Pressure and BorderFlow. defineOptions lists the option names,
 * setDefaults picks ZeroPressure, and defineDependencies makes the pf0 value editable only when
 * Pressure is chosen. getModelHooks and getPhysicsHooks read the same parameter string and return
 * the hooks that match it. The fluxEnabled flag from the constructor is handed to every
 * ElongationBoundary this class creates.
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
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.boundary.VariableConstraint;
import com.zentaria.transport.boundary2.ElongationBoundary;
import com.zentaria.transport.boundary.condition.BorderFlowCondition;
import com.zentaria.transport.util.ReDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

/**
 * Border condition of the film: <code>ZeroPressure</code>, <code>Pressure</code> or <code>BorderFlow</code>.
 */
public class BorderFeature extends ApplFeatureImpl implements FeatureHook {

   /**
    * Set once in the constructor and then only read, as the argument of each ElongationBoundary
    * built below.
    */
   private boolean fluxEnabled;

   /**
	* Creates the border condition feature.
	*
	* @param app       the application context
	* @param vxEnabled passed on to the border flow condition
	*/
   public BorderFeature(AppContext app, boolean vxEnabled) throws FlException {
	  super(ReDB.Res.Border.name(), ReDB.Res.Border.descr(), ReDB.Res.Border.shortName(), app);
	  fluxEnabled = vxEnabled;
   }

   @Override
   public int[] getDimensions(AppContext context, int geomRep) {
	  // Places the border one dimension below the highest space dimension; for example,
	  // getSDimMax() of 3 gives {2}.
	  return new int[]{context.getSDimMax() - 1};
   }

   /**
	* Creates the boundary condition selected by the border condition parameter.
	*
	* @param feat    the feature to condig
	* @param context the context of the feature
	* @return the boundary condition, see description
	* @see VariableConstraint
	*/
   @Override
   public ModelHook[] getModelHooks(PhysicsFeature feat, AppContext context) {
	  // Starts empty, so a parameter string that matches none of the three option names yields no
	  // model hooks.
	  ModelHook[] boundaries = new ModelHook[]{};
	  // The Pressure name comes from TransportDB and the other two from ReDB; these must be the
	  // same strings that defineOptions offers, or no branch is ever taken.
	  if (feat.getString(ReDB.Res.BorderCondition.name()).equals(TransportDB.Res.Pressure.name())) {
		 boundaries = new ModelHook[]{new VariableConstraint(ReDB.Var.pf0)};
	  } else if (feat.getString(ReDB.Res.BorderCondition.name()).equals(ReDB.Res.ZeroPressure.name())) {
		 // ZeroPressure constrains the pressure quantity with an empty assignment array rather
		 // than through the pf0 parameter.
		 boundaries = new ModelHook[]{new QuantityConstraint(PhysicalQuantityID.PRESSURE, null, new Appl2Model.VarAssign[0])};
	  } else if (feat.getString(ReDB.Res.BorderCondition.name()).equals(ReDB.Res.BorderFlow.name())) {
		 boundaries = new ModelHook[]{
					new ElongationBoundary(fluxEnabled)
		 };
	  }
	  return boundaries;
   }

   @Override
   public IApplFeature.Type getType() {
	  return IApplFeature.Type.EXCLUSIVE;
   }

   @Override
   public PhysicsHook[] getPhysicsHooks(PhysicsFeature feat, AppContext context) {
	  // Unlike getModelHooks, only Pressure and BorderFlow give a physics hook here; ZeroPressure
	  // and any unknown value fall through to the empty array.
	  if (feat.getString(ReDB.Res.BorderCondition.name()).equals(TransportDB.Res.Pressure.name())) {
		 return new PhysicsHook[]{new VariableConstraint(ReDB.Var.pf0)};
	  } else if (feat.getString(ReDB.Res.BorderCondition.name()).equals(ReDB.Res.BorderFlow.name())) {
		 return new PhysicsHook[]{new ElongationBoundary(fluxEnabled)};
	  }
	  return new PhysicsHook[0];
   }

   @Override
   public LicenseType[] licenseRequirements() {
	  return new LicenseType[]{};
   }

   @Override
   protected FeatureHook[] getFeatureHooks() {
	  // ElongationBoundary is always a feature hook, whichever condition is selected, because this
	  // method does not read the parameter.
	  return new FeatureHook[]{this, new ElongationBoundary(fluxEnabled)};
   }

   @Override
   public void defineDependencies(PropertyBuilder builder, AppContext context) {
	  // pf0 is active only while BorderCondition equals the Pressure option name; with
	  // ZeroPressure or BorderFlow it stays inactive.
	  builder.setActiveWhen(ReDB.Var.pf0.name(), ReDB.Res.BorderCondition.name(),
					new String[]{TransportDB.Res.Pressure.name()}, false);
   }

   @Override
   public void setDefaults(PropertyBuilder builder, AppContext context) {
	  // The default is the first name in the option row of defineOptions, so a new border node
	  // takes the QuantityConstraint branch of getModelHooks.
	  builder.setDefault(ReDB.Res.BorderCondition.name(), ReDB.Res.ZeroPressure.name());
   }

   @Override
   public void defineGroups(PropertyBuilder r, AppContext ctx) {
   }

   @Override
   public void defineParameters(PropertyBuilder builder, AppContext context) {
	  builder.setDescription(ReDB.Res.BorderCondition.name(), ReDB.Res.BorderCondition.descr());
	  builder.describe(ReDB.Var.pf0);
   }

   @Override
   public void defineOptions(PropertyBuilder builder, AppContext context) {
	  // The first row holds the option names that getModelHooks compares against, and the second
	  // holds their descriptions in the same order; both rows must stay aligned.
	  builder.setOptions(ReDB.Res.BorderCondition.name(), new String[][]{
				 {ReDB.Res.ZeroPressure.name(), TransportDB.Res.Pressure.name(), ReDB.Res.BorderFlow.name()},
				 {ReDB.Res.ZeroPressure.descr(), TransportDB.Res.Pressure.descr(), ReDB.Res.BorderFlow.descr()},
	  });
   }

   @Override
   public EquationDisplay createEquationDisplay(StudyFeature theStudy, PhysicsFeature thePhysics, AppContext ctx) {
	  // The same equation display is returned whichever border condition is selected.
	  return new BorderFlowCondition(theStudy, thePhysics, ctx);
   }
}
