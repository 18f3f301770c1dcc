/*
 * No-flux boundary feature for a species quantity that adds only a convective flux condition to
 * the physics and no model hooks. It is exclusive and lives on one boundary dimension, which is
 * fixed at construction. It takes precedence over per-species boundary settings and is overridden
 * by all-species settings or by a feature named after the quantity's field. The quantity type
 * picks the equation display.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.model.diffusion.ConcentrationBalance;
import com.zentaria.transport.diffusion.ConvectiveFluxCondition;
import com.zentaria.transport.equations.SpeciesEquations2;
import com.zentaria.transport.equations.SpeciesFluxEquations;
import com.zentaria.transport.util.MassTransportDB;

public class NoFluxFeature extends SpeciesFeatureBase {
   /**
    * Fixed in the constructor: one below the maximum space dimension by default (2 for a 3D
    * model), or the value the caller passes.
    */
   private int boundaryDimension;

   public NoFluxFeature(AppContext context, IPhysicalQuantity quantity) {
      super(MassTransportDB.Res.NoFlux, context, quantity);
      this.boundaryDimension = context.getSDimMax() - 1;
   }

   public NoFluxFeature(AppContext context, IPhysicalQuantity quantity, int boundaryDimension) {
      super(MassTransportDB.Res.NoFlux, context, quantity);
      this.boundaryDimension = boundaryDimension;
   }

   /**
    * No model hooks: the condition comes in only through the physics hook below.
    */
   public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
      return new ModelHook[0];
   }

   public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) {
      return new PhysicsHook[]{new ConvectiveFluxCondition(this.physicalQuantity)};
   }

   public int[] getDimensions(AppContext context, int index) {
      return new int[]{this.boundaryDimension};
   }

   public IApplFeature.Type getType() {
      return IApplFeature.Type.EXCLUSIVE;
   }

   protected FeatureHook[] getFeatureHooks() {
      return new FeatureHook[]{new ConcentrationBalance(), new ConvectiveFluxCondition(this.physicalQuantity)};
   }

   @Override
   public DomainType[] getDomainTypes(int index, AppContext context) {
      return new DomainType[]{DomainType.BOUNDARY};
   }

   public String[] getOverwrites(IApplMode mode, int index) {
      return new String[]{MassTransportDB.Res.PerSpeciesBC.name()};
   }

   @Override
   public String[] getOverwrittenBy(IApplMode mode, int index) {
      // Reads the quantity's field name, so unlike createEquationDisplay this method needs a
      // non-null quantity.
      return new String[]{MassTransportDB.Res.AllSpeciesBC.name(), this.physicalQuantity.fieldName()};
   }

   public EquationDisplay createEquationDisplay(StudyFeature studyFeature, PhysicsFeature physicsFeature, AppContext context) {
      // Mass fraction quantities get SpeciesEquations2; any other quantity, including a null one,
      // gets the flux equations.
      if (this.physicalQuantity != null && this.physicalQuantity.hasSameID(PhysicalQuantityID.MASSFRACTION)) {
         return new SpeciesEquations2(studyFeature, physicsFeature, context);
      }
      return new SpeciesFluxEquations(studyFeature, physicsFeature, context);
   }
}
