/*
 * Declares a contributing boundary feature under the plasma license. It defines one parameter,
 * influx, and attaches a PlasmaFluxSetup hook at both the model and the physics stage. It also
 * serves as its own species filter: isApplicable accepts only species features flagged as defined
 * whose type is not electron.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.SpeciesFilter;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.electron.PlasmaFluxSetup;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.license.LicenseType;

public class HeavySpeciesFluxFeature extends ApplFeatureImpl implements SpeciesFilter, FeatureHook {

    public HeavySpeciesFluxFeature(AppContext context) {
        super(PlasmaDB.Res.FluxHeavySpecies, context);
    }

    public int[] getDimensions(AppContext ctx, int defaultBoundaryDim) {
        // Returns a single dimension, one below the maximum space dimension, which places the
        // feature on boundaries.
        return new int[]{ctx.getSDimMax() - 1};
    }

    @Override
    public ModelHook[] getModelHooks(PhysicsFeature feat, AppContext ctx) {
        // Each call creates a new PlasmaFluxSetup; the physics hook list gets its own separate
        // instance.
        return new ModelHook[]{new PlasmaFluxSetup()};
    }

    @Override
    public IApplFeature.Type getType() {
        return IApplFeature.Type.CONTRIBUTING;
    }

    @Override
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feat, AppContext ctx) {
        return new PhysicsHook[]{new PlasmaFluxSetup()};
    }

    @Override
    public void defineDependencies(PropertyBuilder builder, AppContext ctx) {
    }

    @Override
    public LicenseType[] licenseRequirements() {
        return new LicenseType[]{LicenseType.PLASMA};
    }

    @Override
    protected FeatureHook[] getFeatureHooks() {
        // Registers the feature itself as its only feature hook.
        return new FeatureHook[]{this};
    }

    @Override
    public void setDefaults(PropertyBuilder builder, AppContext ctx) {
    }

    @Override
    public void defineGroups(PropertyBuilder builder, AppContext ctx) {
    }

    @Override
    public void defineParameters(PropertyBuilder builder, AppContext ctx) {
        builder.addVariable(PlasmaDB.Var.influx);
    }

    @Override
    public void defineOptions(PropertyBuilder builder, AppContext ctx) {
    }

    public boolean isApplicable(Physics ph, ParameterContainer feat) {
        // The cast requires feat to be a PhysicsFeature, otherwise a ClassCastException follows.
        // sisDef must be exactly "1" or the species is rejected. Among defined species, only those
        // whose sType differs from the electron resource name pass.
        if (((PhysicsFeature) feat).getString(RelDB.Var.sisDef.name()).equals("1"))
            return !((PhysicsFeature) feat).getString(RelDB.Var.sType.name()).equals(RelDB.Res.electron.name());
        else
            return false;
    }

    public String[] getExtraNames(IApplMode applm) {
        return new String[0];
    }

    // Implementing interfaces
    public SpeciesFilter toInterface() {
        return this;
    }

}
