package com.zentaria.transport.features.mass;

import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureCondition;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.stdfeatures.DefaultFeatureHook;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.diffusion.SpeciesConstraint;
import com.zentaria.transport.equations.SpeciesFluxEquations;
import com.zentaria.transport.util.MassTransportDB;

public class InflowBoundary extends SpeciesFeatureBase {
   /**
    * Set once in the constructor from whether the context has a convection property, and not
    * recomputed afterwards.
    */
   private boolean hasConvection;

   public InflowBoundary(AppContext context, IPhysicalQuantity quantity) {
      super(MassTransportDB.Res.Inflow, context, quantity);
      this.hasConvection = context.hasProp(MassTransportDB.Res.Convection.name());
   }

   public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
      return new ModelHook[]{new SpeciesConstraint(this.physicalQuantity)};
   }

   public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) {
      return new PhysicsHook[]{new SpeciesConstraint(this.physicalQuantity)};
   }

   public int[] getDimensions(AppContext context, int index) {
      return new int[]{context.getSDimMax() - 1};
   }

   public IApplFeature.Type getType() {
      return IApplFeature.Type.EXCLUSIVE;
   }

   protected FeatureHook[] getFeatureHooks() {
      // The feature level adds DefaultFeatureHook alongside the same constraint used at the other
      // levels.
      return new FeatureHook[]{new SpeciesConstraint(this.physicalQuantity), new DefaultFeatureHook()};
   }

   public FeatureCondition createCondition() {
      // When there is no convection property, null is returned and no condition is attached.
      return this.hasConvection?new ConvectionMigrationCheck():null;
   }

   /**
    * The all-species condition appears in both lists: this feature overwrites it and is also
    * overwritten by it, together with the quantity's field name.
    */
   public String[] getOverwrites(IApplMode mode, int index) {
      return new String[]{MassTransportDB.Res.AllSpeciesBC.name()};
   }

   @Override
   public String[] getOverwrittenBy(IApplMode mode, int index) {
      return new String[]{MassTransportDB.Res.AllSpeciesBC.name(), this.physicalQuantity.fieldName()};
   }

   public EquationDisplay createEquationDisplay(StudyFeature studyFeature, PhysicsFeature feature, AppContext context) {
      // Uses the flux equation display for every quantity, whereas FluxBoundary switches on mass
      // fraction.
      return new SpeciesFluxEquations(studyFeature, feature, context);
   }
}
