/*
 * Marks a symmetry boundary of the film. It adds no model, physics or feature hooks, so it
 * constrains nothing in the model. Its only outputs are its dimension and a ZeroNormalFlux
 * equation display. FilmDampingFeature builds it with the dimension lowered by one more.
 */
package com.zentaria.transport.features.physics;

import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.AppContext;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.license.LicenseType;
import com.zentaria.transport.boundary.condition.ZeroNormalFlux;

/**
 * Symmetry boundary of the film.
 */
public class SymmetryFeature extends ApplFeatureImpl {

   /**
	* Creates the symmetry boundary feature.
	*/
   public SymmetryFeature(AppContext context) {
	  super(TransportDB.Res.SymmetryFluid, context);
   }

   @Override
   public int[] getDimensions(AppContext context, int geomRep) {
	  // One dimension below the maximum; for example, getSDimMax() of 3 gives {2}.
	  return new int[]{context.getSDimMax() - 1};
   }

   @Override
   public ModelHook[] getModelHooks(PhysicsFeature feat, AppContext context) {
	  // There are no model or physics hooks, so selecting this feature adds no equations or
	  // constraints here.
	  return new ModelHook[0];
   }

   @Override
   public IApplFeature.Type getType() {
	  return IApplFeature.Type.EXCLUSIVE;
   }

   @Override
   public PhysicsHook[] getPhysicsHooks(PhysicsFeature feat, AppContext context) {
	  return new PhysicsHook[0];
   }

   @Override
   public LicenseType[] licenseRequirements() {
	  return new LicenseType[]{};
   }

   @Override
   protected FeatureHook[] getFeatureHooks() {
	  return new FeatureHook[]{};
   }

   @Override
   public EquationDisplay createEquationDisplay(StudyFeature theStudy, PhysicsFeature thePhysics, AppContext ctx) {
	  // It shares the ZeroNormalFlux display with WallFeature.
	  return new ZeroNormalFlux(theStudy, thePhysics, ctx);
   }
}
