/*
 * Diffusion feature for mass fractions: the constructor passes the Diffusion resource and the mass
 * fraction quantity to AbstractSpeciesFeature. Physics hooks are assembled per call from a fixed
 * base of mass fraction setup, transport physics and an ideal-gas density conditional term,
 * followed by at most one diffusion term chosen from the DiffusionModel property. Model hooks omit
 * the conditional and diffusion terms, while equation and feature hooks use fixed lists. The
 * feature applies in the full space dimension, shows species equations and replaces any collected
 * licenses with the diffusion license.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationHook;
import com.zentaria.applapi.EquationList;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.makers.ConditionalTerm;
import com.zentaria.transport.diffusion.FicksLawTerm;
import com.zentaria.transport.diffusion.MassFractionDiffusion;
import com.zentaria.transport.diffusion.MassFractionSetup;
import com.zentaria.transport.diffusion.MassTransportPhysics;
import com.zentaria.transport.diffusion.MixtureAveragedTerm;
import com.zentaria.transport.equations.SpeciesEquations2;
import com.zentaria.transport.util.MassTransportDB.Res;
import com.zentaria.util.license.License;
import com.zentaria.util.license.ScalingSysLicenses;

import java.util.List;
import java.util.Vector;

/**
 * Feature class that defines the diffusion mode in transport physics.
 */
public class DiffusionFeature2 extends AbstractSpeciesFeature {

    /**
     * Constructor, creates a new species feature.
     *
     * @param ctx application context
     */
    public DiffusionFeature2(AppContext ctx) {
        super(Res.Diffusion, ctx, PhysicalQuantityID.MASSFRACTION);
    }


    @Override
    public ModelHook[] getModelHooks(PhysicsFeature physics, AppContext ctx) {
        return new ModelHook[]{
                new MassFractionSetup(ctx),
                new MassTransportPhysics()
        };
    }

    /**
     * physics hooks for this feature
     *
     * @param physics physics object
     * @param ctx context
     * @return array of hooks
     */
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature physics, AppContext ctx) {
        // A Vector keeps insertion order, so the setup hook precedes the physics hook, the
        // conditional term and the diffusion term in the returned array.
        Vector<PhysicsHook> phHooks = new Vector<PhysicsHook>();

        phHooks.add(new MassFractionSetup(ctx));
        phHooks.add(new MassTransportPhysics());
        phHooks.add(new ConditionalTerm(
                Res.DensityType.name(), Res.IdealGas.name(), true));


        // Add the term of the selected diffusion model.
        String diffModel = ctx.getModelApplProp(Res.DiffusionModel.name()).
                getParamValue(Res.DiffusionModel.name()).get();
        // Only the first matching model name adds a term; with FicksLaw selected the result holds
        // four hooks ending in FicksLawTerm, and with a value matching none of the three names it
        // holds just the three base hooks.
        if (diffModel.equals(Res.MaxwellStefan.name())) {
            phHooks.add(new MassFractionDiffusion());
        }
        else if (diffModel.equals(Res.MixtureAveraged.name())) {
            phHooks.add(new MixtureAveragedTerm());
        }
        else if (diffModel.equals(Res.FicksLaw.name())) {
            phHooks.add(new FicksLawTerm());
        }
        return phHooks.toArray(new PhysicsHook[0]);
    }


    @Override
    public int [] getDimensions(AppContext ctx, int srcDim) {
        // Domain feature: a 3D model gives {3}; srcDim is not used.
        return new int [] {ctx.getSDimMax()};
    }


    protected EquationHook[] createEquationHooks() {
        // This list is fixed and always uses MassFractionDiffusion, whatever the DiffusionModel
        // property holds.
        return new EquationHook[] {
                new MassTransportPhysics(),
                new ConditionalTerm(Res.DensityType.name(), Res.IdealGas.name(), true),
                new MassFractionDiffusion()
        };
    }


    @Override
    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[] { new MassTransportPhysics(),
                new ConditionalTerm(Res.DensityType.name(), Res.IdealGas.name(), true),
                new MassFractionDiffusion(),
                new FicksLawTerm()
        };
    }


    @Override
    public EquationList createEquationDisplay(StudyFeature studyFeature, PhysicsFeature physics, AppContext ctx) {
        return new SpeciesEquations2(ctx, studyFeature, true, false, false, true);
    }


    /**
     * <p> Diffusion feature requires the ScalingSysLicenses.DIFFUSION license.</p>
     */
    public boolean addLicenseRequirements(PhysicsFeature feature, List<License> licenses) {
        // Clearing first means the list holds exactly one entry on return, dropping whatever the
        // caller had added before.
        licenses.clear();
        licenses.add(ScalingSysLicenses.DIFFUSION);
        return true;
    }
}
