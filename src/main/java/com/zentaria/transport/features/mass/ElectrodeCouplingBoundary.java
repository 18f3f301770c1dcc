package com.zentaria.transport.features.mass;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.ModelEntityFlags;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.diffusion.ConvectiveFluxCondition;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.util.license.LicenseType;

public class ElectrodeCouplingBoundary extends SpeciesFeatureBase {
   public ElectrodeCouplingBoundary(AppContext context, IPhysicalQuantity quantity) {
      super(MassTransportDB.Res.ElectrodeElectrolyteInterfaceCoupling, context, quantity);
   }

   public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
      return new ModelHook[0];
   }

   public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) {
      return new PhysicsHook[]{new ConvectiveFluxCondition(this.physicalQuantity)};
   }

   public int[] getDimensions(AppContext context, int index) {
      // Applies one dimension below the maximum space dimension, so it acts on boundaries.
      return new int[]{context.getSDimMax() - 1};
   }

   public ApplFeatureImpl[] getSubFeatures(AppContext context) {
      return new ApplFeatureImpl[]{new BoundaryReactionCoefficients(context, this.physicalQuantity)};
   }

   /**
    * The empty list declares that no other feature overwrites this one.
    */
   public String[] getOverwrittenBy(IApplMode mode, int index) {
      return new String[0];
   }

   // Adds the locked, non-removable boundary reaction coefficients subfeature
   @Override
   public void postCreateInit(PhysicsFeature feature) {
      String featureId = MassTransportDB.Res.BoundaryReactionCoefficients.name();
      String shortName = getFeatureInfo(featureId).getShortName();
      PhysicsFeature subFeature = feature.feature().create(feature.feature().uniquetag(shortName), featureId);
      // The subfeature is flagged as not removable, and its selection is set to everything and
      // then locked so it cannot be edited.
      subFeature.getEntityFlags().add(ModelEntityFlags.NOREMOVE.getLiteral());
      subFeature.selection().all();
      subFeature.selection().setLocked(true);
   }

   public IApplFeature.Type getType() {
      return IApplFeature.Type.EXCLUSIVE;
   }

   protected FeatureHook[] getFeatureHooks() {
      return new FeatureHook[0];
   }

   @Override
   public DomainType[] getDomainTypes(int dim, AppContext context) {
      // Accepted on both exterior and interior boundaries.
      return new DomainType[]{DomainType.EXTERIOR, DomainType.INTERIOR};
   }

   @Override
   public LicenseType[] licenseRequirements() {
      // Lists three license types as requirements.
      return new LicenseType[]{LicenseType.BATTERIES_FUEL_CELLS, LicenseType.ELECTRODEPOSITION, LicenseType.CORROSION};
   }
}
