/*
 * Defines an electrode–electrolyte coupling boundary feature for a given physical quantity. It
 * applies on exterior and interior boundaries and needs the electrochemistry license. It
 * contributes no model hooks and only a convective flux condition as a physics hook. After
 * creation, postCreateInit adds a boundary reaction coefficients child feature that the user
 * cannot remove and whose selection is locked to everything the parent covers.
 */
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
import com.zentaria.transport.util.MassTransportDB.Res;
import com.zentaria.util.license.LicenseType;

public class ElectrodeCouplingFeature extends SpeciesFeatureBase
{

  public ElectrodeCouplingFeature(AppContext ctx, IPhysicalQuantity quantity)
  {
    super(Res.ElectrodeElectrolyteInterfaceCoupling, ctx, quantity);
  }

  public ModelHook[] getModelHooks(PhysicsFeature feat, AppContext ctx) {
    // The coupling defines no model-level equations itself; its physics hook and its child feature
    // supply them.
    return new ModelHook[0];
  }

  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext ctx) {
    // Uses the quantity field inherited from the base class, so the condition acts on the same
    // quantity the feature was built for.
    return new PhysicsHook[] { 
      new ConvectiveFluxCondition(this.physicalQuantity) };
  }

  public int[] getDimensions(AppContext ctx, int physicsDim) {
    return new int[] { ctx.getSDimMax() - 1 };
  }

  public ApplFeatureImpl[] getSubFeatures(AppContext ctx) {
    // Declares the mass flux sub-feature type that postCreateInit instantiates.
    return 
      new ApplFeatureImpl[] { 
      new MassFluxFeature(ctx, this.physicalQuantity, Res.BoundaryReactionCoefficients) };
  }

  protected String[] getDefaultOverwrites(IApplMode appl, int spaceDim) {
    // This feature replaces no other boundary features.
    return new String[0];
  }

  @Override
  public void postCreateInit(PhysicsFeature feat)
  {
    String newFeature = Res.BoundaryReactionCoefficients.name();
    // Starts from the short name of the sub-feature type.
    String newTag = getFeatureInfo(newFeature).getShortName();
    // uniquetag changes the tag if it is already in use, so a second coupling does not collide
    // with the first one's child.
    newTag = feat.feature().uniquetag(newTag);
    PhysicsFeature subFeat = feat.feature().create(newTag, newFeature);
    // NOREMOVE keeps the user from deleting the child while the parent exists.
    subFeat.getEntityFlags().add(ModelEntityFlags.NOREMOVE.getLiteral());

    // The child selects everything and is then locked, so it always matches its parent's
    // selection.
    subFeat.selection().all();
    subFeat.selection().setLocked(true);
  }

  public IApplFeature.Type getType() {
    return IApplFeature.Type.EXCLUSIVE;
  }

  protected FeatureHook[] getFeatureHooks() {
    return new FeatureHook[0];
  }

  @Override
  public DomainType[] getDomainTypes(int spaceDim, AppContext ctx) {
    // Allowed on both exterior and interior boundaries.
    return new DomainType[] { DomainType.EXTERIOR, DomainType.INTERIOR };
  }

  @Override
  public LicenseType[] licenseRequirements()
  {
    return new LicenseType[] { LicenseType.ELECTROCHEMISTRY };
  }
}
