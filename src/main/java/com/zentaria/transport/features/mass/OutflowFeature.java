/*
 * Outflow boundary feature for a species quantity that adds only an outflow condition to the
 * model, with no physics or feature hooks and no license requirement. Whether it is gated by a
 * condition is decided once, at construction. If the context had a Convection property then, the
 * feature is tied to ConvectionMigrationCheck; otherwise no condition object is given.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.FeatureCondition;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.model.diffusion.OutflowCondition;
import com.zentaria.transport.equations.SpeciesFluxEquations;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class OutflowFeature extends ApplFeatureImpl {
   private IPhysicalQuantity quantity;
   /**
    * Captured from the context in the constructor, so later changes to the context's properties do
    * not affect createCondition.
    */
   private boolean hasConvection;

   public OutflowFeature(AppContext context, IPhysicalQuantity quantity) throws FlException {
      super(MassTransportDB.Res.Outflow.name(), MassTransportDB.Res.Outflow.descr(), MassTransportDB.Res.Outflow.shortName(), context);
      this.quantity = quantity;
      this.hasConvection = context.hasProp(MassTransportDB.Res.Convection.name());
   }

   public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
      return new ModelHook[]{new OutflowCondition(this.quantity)};
   }

   public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) {
      return new PhysicsHook[0];
   }

   /**
    * Always one below the maximum space dimension, e.g. 1 for a 2D model.
    */
   public int[] getDimensions(AppContext context, int index) {
      return new int[]{context.getSDimMax() - 1};
   }

   public IApplFeature.Type getType() {
      return IApplFeature.Type.EXCLUSIVE;
   }

   protected FeatureHook[] getFeatureHooks() {
      return new FeatureHook[0];
   }

   @Override
   public DomainType[] getDomainTypes(int index, AppContext context) {
      return new DomainType[]{DomainType.BOUNDARY};
   }

   /**
    * When convection was present, each call returns a new check that tests the Convection and
    * Migration values; otherwise the result is null.
    */
   public FeatureCondition createCondition() {
      return this.hasConvection ? new ConvectionMigrationCheck() : null;
   }

   public LicenseType[] licenseRequirements() {
      return new LicenseType[0];
   }

   /**
    * Overwrites, and is overwritten by, the same all-species resource; getOverwrittenBy also names
    * the quantity's field.
    */
   public String[] getOverwrites(IApplMode mode, int index) {
      return new String[]{MassTransportDB.Res.AllSpeciesBC.name()};
   }

   @Override
   public String[] getOverwrittenBy(IApplMode mode, int index) {
      return new String[]{MassTransportDB.Res.AllSpeciesBC.name(), this.quantity.fieldName()};
   }

   public EquationDisplay createEquationDisplay(StudyFeature studyFeature, PhysicsFeature physicsFeature, AppContext context) {
      return new SpeciesFluxEquations(studyFeature, physicsFeature, context);
   }
}
