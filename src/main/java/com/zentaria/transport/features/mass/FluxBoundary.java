package com.zentaria.transport.features.mass;

import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.diffusion.ConvectiveFluxCondition;
import com.zentaria.transport.diffusion.hooks.FluxCondition;
import com.zentaria.transport.equations.SpeciesEquations2;
import com.zentaria.transport.equations.SpeciesFluxEquations;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.util.exceptions.FlException;

public class FluxBoundary extends SpeciesFeatureBase {
   /**
    * Entity dimension the feature acts on; taken from the constructor argument or defaulted to
    * getSDimMax() - 1.
    */
   protected int index;

   public FluxBoundary(AppContext context, int index, IPhysicalQuantity quantity) throws FlException {
      super(MassTransportDB.Res.Flux, context, quantity, index);
      this.index = index;
   }

   public FluxBoundary(AppContext context, IPhysicalQuantity quantity) throws FlException {
      super(MassTransportDB.Res.Flux, context, quantity);
      // Example: with getSDimMax() returning 3, the default index is 2.
      this.index = context.getSDimMax() - 1;
   }

   public FluxBoundary(ResourceDataBase base, AppContext context, int index, IPhysicalQuantity quantity) throws FlException {
      super(base, context, quantity);
      this.index = index;
   }

   public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
      return new ModelHook[]{new FluxCondition(this.physicalQuantity, this.index)};
   }

   public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) {
      // Below that level no physics hook is added; for example, index 1 with getSDimMax() 3
      // returns an empty array.
      return (PhysicsHook[])(this.index < context.getSDimMax() - 1?new PhysicsHook[0]:new PhysicsHook[]{new ConvectiveFluxCondition(this.physicalQuantity)});
   }

   public int[] getDimensions(AppContext context, int dim) {
      return new int[]{this.index};
   }

   public IApplFeature.Type getType() {
      return IApplFeature.Type.CONTRIBUTING;
   }

   protected FeatureHook[] getFeatureHooks() {
      // Feature hooks hold both the convective and the index-based flux condition, whatever the
      // index.
      return new FeatureHook[]{new ConvectiveFluxCondition(this.physicalQuantity), new FluxCondition(this.physicalQuantity, this.index)};
   }

   @Override
   public DomainType[] getDomainTypes(int dim, AppContext context) {
      String applModeId = context.getModelApplMode().getApplmodeID().toString();
      // Only the "PorousMedia" and "SoluteTransport" interfaces defer to the superclass domain
      // types; any other interface limits the feature to exterior boundaries.
      return (DomainType[])(!applModeId.equals("PorousMedia") && !applModeId.equals("SoluteTransport")?new DomainType[]{DomainType.EXTERIOR}:super.getDomainTypes(dim, context));
   }

   public String[] getOverwrites(IApplMode mode, int dim) {
      return new String[]{MassTransportDB.Res.PerSpeciesBC.name()};
   }

   @Override
   public String[] getOverwrittenBy(IApplMode mode, int dim) {
      // Overwritten by the all-species condition and by the entry named after the quantity's
      // field.
      return new String[]{MassTransportDB.Res.AllSpeciesBC.name(), this.physicalQuantity.fieldName()};
   }

   public EquationDisplay createEquationDisplay(StudyFeature studyFeature, PhysicsFeature feature, AppContext context) {
      // A null quantity, or any quantity other than mass fraction, gets SpeciesFluxEquations.
      return (EquationDisplay)(this.physicalQuantity != null && this.physicalQuantity.hasSameID(PhysicalQuantityID.MASSFRACTION)?new SpeciesEquations2(studyFeature, feature, context):new SpeciesFluxEquations(studyFeature, feature, context));
   }
}
