/*
 * Declares a porous electrode coupling feature for a given physical quantity that acts on the full
 * space dimension. Its only sub-feature is a mass flux feature built on the reaction coefficients
 * resource. It adds no physics, model or feature hooks of its own, is overwritten by no other
 * feature, and lists three required licenses.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.util.license.LicenseType;

public class PorousElectrodeCouplingFeature extends  SpeciesFeatureBase {

    public PorousElectrodeCouplingFeature(AppContext context,
                                          IPhysicalQuantity pq) {
       super(MassTransportDB.Res.PorousElectrodeCoupling, context, pq);
    }


    /**
     * Returns the reaction features of this feature.
     */
    public ApplFeatureImpl[] getSubFeatures(AppContext context) {
        // The reaction resource of this single sub-feature matches the one name that
        // getReactionNames returns.
        return new ApplFeatureImpl[]{
                            new MassFluxFeature(context, physicalQuantity,
                            MassTransportDB.Res.ReactionCoefficients)
                                    };
    }

    /**
     * Returns the reaction names.
     * @param mode  IApplMode
     * @param sdim  space dimension
     * @return  string list of reaction names.
     */
    protected String[] getReactionNames(IApplMode mode, int sdim) {
        return new String[]{MassTransportDB.Res.ReactionCoefficients.name()};
    }


    public ModelHook[] getModelHooks(PhysicsFeature prop,
                                            AppContext context) {
        // Like getPhysicsHooks and getFeatureHooks, this returns an empty array, so the class adds
        // no hooks itself.
        return new ModelHook[0];
    }

    public PhysicsHook[] getPhysicsHooks(PhysicsFeature prop,
                                               AppContext context) {
        return new PhysicsHook[0];
    }


    public int[] getDimensions(AppContext context, int sdim) {
       // The maximum space dimension, meaning domains rather than boundaries.
       return new int[] {context.getSDimMax()};
    }


    /**
     * Type of this feature
     */
    public IApplFeature.Type getType() {
        return IApplFeature.Type.CONTRIBUTING;
    }

    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[0];
    }

    @Override
    public String[] getOverwrittenBy(IApplMode mode, int sdim) {
        // An empty list: no other feature overrides this one.
        return new String[0];
    }

    /**
     * Specifies the licenses needed for this feature
     */
    @Override
    public LicenseType[] licenseRequirements() {
        // All three licenses listed here are required.
        return new LicenseType[]{
            LicenseType.CHEMICALREACTIONS_MODULE,
            LicenseType.ELECTROCHEMISTRY_MODULE,
            LicenseType.BASIC_MODULE
        };
    }
}
