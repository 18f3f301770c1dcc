/*
 * Boundary flux feature for a transported quantity, built on FluxBoundary, where the one-argument
 * constructor uses concentration. Its hooks are split by target. Model hooks add the diffusive
 * flux and the species flux. Physics hooks add the convective flux condition and the species flux.
 * The feature hooks list all three, so the species flux hook appears in every list.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.diffusion.ConvectiveFluxCondition;
import com.zentaria.transport.model.diffusion.DiffusiveFlux;
import com.zentaria.transport.diffusion.SpeciesFluxFeature;
import com.zentaria.transport.equations.SpeciesFluxEquations;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.util.exceptions.FlException;

public class ConvectionMigrationFluxFeature extends FluxBoundary {
   public ConvectionMigrationFluxFeature(AppContext context) throws FlException {
      super(context, PhysicalQuantityID.CONCENTRATION);
   }

   /**
    * Passes one less than the maximum space dimension, which places the feature on boundaries,
    * e.g. dimension 2 in a 3D model.
    */
   public ConvectionMigrationFluxFeature(ResourceDataBase base, AppContext context, IPhysicalQuantity quantity) throws FlException {
      super(base, context, context.getSDimMax() - 1, quantity);
   }

   @Override
   public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
      return new ModelHook[]{new DiffusiveFlux(this.physicalQuantity), new SpeciesFluxFeature(this.physicalQuantity)};
   }

   @Override
   public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) {
      return new PhysicsHook[]{new ConvectiveFluxCondition(this.physicalQuantity), new SpeciesFluxFeature(this.physicalQuantity)};
   }

   @Override
   protected FeatureHook[] getFeatureHooks() {
      return new FeatureHook[]{new ConvectiveFluxCondition(this.physicalQuantity), new DiffusiveFlux(this.physicalQuantity), new SpeciesFluxFeature(this.physicalQuantity)};
   }

   /**
    * Uses the three-argument SpeciesFluxEquations constructor rather than the flagged variant used
    * by the domain feature.
    */
   @Override
   public EquationDisplay createEquationDisplay(StudyFeature studyFeature, PhysicsFeature physicsFeature, AppContext context) {
      return new SpeciesFluxEquations(studyFeature, physicsFeature, context);
   }
}
