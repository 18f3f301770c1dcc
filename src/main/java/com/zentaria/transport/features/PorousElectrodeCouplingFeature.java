/*
 * Declares a CONTRIBUTING feature at the highest space dimension that adds species definitions in
 * two roles: as a physics hook and as a feature hook. It also attaches a ReactionSourceFeature
 * subfeature and a SpeciesEventHandler, both tied to the Vi0 variable. The ReactionCoefficients
 * feature is named as overwriting it, and three license types are listed.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.features.mass.ReactionSourceFeature;
import com.zentaria.transport.diffusion.SpeciesDefinitions;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class PorousElectrodeCouplingFeature extends ApplFeatureImpl {

    public PorousElectrodeCouplingFeature(AppContext context) throws FlException {
        super(MassTransportDB.Res.PorousElectrodeCoupling,
              context);
    }
    
    public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
        return new ModelHook[0];
    }

    @Override
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) {
        // A separate SpeciesDefinitions instance is made here and another in getFeatureHooks, so
        // this class shares no hook object between the two roles.
        return new PhysicsHook[]{new SpeciesDefinitions()};
    }

    @Override
    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[]{ new SpeciesDefinitions()};
    }

    public ApplFeatureImpl[] getSubFeatures(AppContext context) {
        // A new subfeature is built on each call from the same context, with Vi0 as its variable.
        return new ApplFeatureImpl[]{new ReactionSourceFeature(context, MassTransportDB.Var.Vi0)};
    }

    public String[] getOverwrittenBy(IApplMode appmode, int sdim) {
        // Names the ReactionCoefficients resource as the feature that overwrites this one; appmode
        // and sdim are ignored.
        return new String[]{MassTransportDB.Res.ReactionCoefficients.name()};
    }

    public int[] getDimensions(AppContext context, int meshType) {
        // Unlike boundary features, no one is subtracted here, so a 3D model gives {3}; meshType
        // is not read.
        return new int[]{context.getSDimMax()};
    }

    public IApplFeature.Type getType() {
        return IApplFeature.Type.CONTRIBUTING;
    }

    public LicenseType[] licenseRequirements() {
        // The array lists three license types, one each for species transport, chemical kinetics
        // and battery design.
        return new LicenseType[]{LicenseType.SPECIES_TRANSPORT_LICENSE,
                                 LicenseType.CHEMKINETICS_LICENSE,
                                 LicenseType.BATTERY_DESIGN_LICENSE};
    }

    protected EventHandler[] getEventHandlers(AppContext cntx, PhysicsFeature feat) {
        // The handler receives the physics feature, the Species resource name and Vi0, which is
        // the same variable passed to the subfeature.
        return new EventHandler[]{new SpeciesEventHandler(feat, MassTransportDB.Res.Species.name(), MassTransportDB.Var.Vi0)};
    }
}
