/*
 * Defines an exclusive symmetry boundary condition for fluid and multiphase domains. It
 * contributes one ConstrainedVariable model hook, no physics hooks and ConstraintSettings as its
 * feature hook, and shows its equations through BoundaryEquations.
 */
package com.zentaria.transport.features.stabilization;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.stdfeatures.ConstraintSettings;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.BoundaryEquations;
import com.zentaria.transport.boundary.ConstrainedVariable;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.license.LicenseType;

public class SymmetryFluidFeature extends ApplFeatureImpl {
   public SymmetryFluidFeature(AppContext ac) {
      super(TransportDB.Res.SymmetryFluid.name(), TransportDB.Res.SymmetryFluid.descr(), TransportDB.Res.SymmetryFluid.shortName(), ac);
   }

   /**
    * EXCLUSIVE type, the same as the wall feature.
    */
   public IApplFeature.Type getType() {
      return IApplFeature.Type.EXCLUSIVE;
   }

   @Override
   public DomainType[] getDomainTypes(int geomRep, AppContext ac) {
      // Only FLUID and MULTIPHASE domain types are listed.
      return new DomainType[]{DomainType.FLUID, DomainType.MULTIPHASE};
   }

   // boundary feature: one dimension below the space dimension
   public int[] getDimensions(AppContext appContext, int geomRep) {
      // For example, a 3D model gives {2}, so the feature sits on surfaces; a 2D model gives {1},
      // edges.
      return new int[]{appContext.getSDimMax() - 1};
   }

   public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext ac) {
      // ConstrainedVariable is built with no arguments here, unlike the wall feature's slip
      // branch, which passes the velocity quantity.
      return new ModelHook[]{new ConstrainedVariable()};
   }

   public PhysicsHook[] getPhysicsHooks(PhysicsFeature df, AppContext ac) {
      // Empty: the symmetry condition adds no physics hooks.
      return new PhysicsHook[0];
   }

   public EquationDisplay createEquationDisplay(StudyFeature studyFeature, PhysicsFeature physicsFeature, AppContext appContext) {
      return new BoundaryEquations(appContext, studyFeature, physicsFeature);
   }

   protected FeatureHook[] getFeatureHooks() {
      return new FeatureHook[]{new ConstraintSettings()};
   }

   public LicenseType[] licenseRequirements() {
      return new LicenseType[0];
   }
}
