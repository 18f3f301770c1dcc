/*
 * Adds an energy-balance node that serves as its own property hook and its own applicability
 * condition. getFeatureHooks returns this object, so its define and default methods set up the
 * node's properties. isApplicable decides whether the node may be offered: only when the
 * calcThermo property is "1" and the physics has no energy balance yet. Both the model and the
 * physics stage get a new EnergyBalanceSetup.
 */
package com.zentaria.transport.reaction.features;

import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplicabilityCondition;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.equations.EnergyBalanceSetup;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class EnergyBalanceFeature extends ApplFeatureImpl implements ApplicabilityCondition, FeatureHook {
    public EnergyBalanceFeature(AppContext appContext) throws FlException {
        // The name, description and short name all come from the same energybalance resource
        // entry.
        super(RelDB.Res.energybalance.name(), RelDB.Res.energybalance.descr(), RelDB.Res.energybalance.shortName(), appContext);
    }

    @Override
    public int[] getDimensions(AppContext appContext, int dim) {
        // Limited to the highest space dimension, so the node sits on domains.
        return new int[]{appContext.getSDimMax()};
    }

    @Override
    public ModelHook[] getModelHooks(PhysicsFeature physicsFeature, AppContext appContext) {
        return new ModelHook[] { new EnergyBalanceSetup() };
    }

    @Override
    public IApplFeature.Type getType() {
        return IApplFeature.Type.CONTRIBUTING;
    }

    @Override
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature physicsFeature, AppContext appContext) {
        return new PhysicsHook[] { new EnergyBalanceSetup() };
    }

    @Override
    protected FeatureHook[] getFeatureHooks() {
        // Returning this makes the feature its own hook, so the define and default methods below
        // run against this node's property builder.
        return new FeatureHook[] { this };
    }

    @Override
    public void defineDependencies(PropertyBuilder propertyBuilder, AppContext appContext) {

    }

    @Override
    public void setDefaults(PropertyBuilder propertyBuilder, AppContext appContext) {
        // Defaults are given as strings, and Cpheat and oldCpheat share the same default.
        propertyBuilder.setDefault(RelDB.Var.T0.name(), "273.15");
        propertyBuilder.setDefault(RelDB.Var.Cpheat.name(), "1");
        propertyBuilder.setDefault(RelDB.Var.oldCpheat.name(), "1");
    }

    @Override
    public void defineGroups(PropertyBuilder propertyBuilder, AppContext appContext) {
        // Only ws, Qheat, Qext and T0 go into this group, and the group is marked hidden. rhoheat,
        // Cpheat, oldCpheat and oldQheat stay outside it.
        propertyBuilder.addGroup(RelDB.Res.energybalance.descr(), new String[]{RelDB.Var.ws.name(), RelDB.Var.Qheat.name(),
                RelDB.Var.Qext.name(), RelDB.Var.T0.name()}).setHidden();
    }

    @Override
    public void defineParameters(PropertyBuilder propertyBuilder, AppContext appContext) {
        // ws, Qheat, oldQheat and Qext each get their own PowerUnitProvider, so their units follow
        // the reactor type.
        propertyBuilder.addVariable(RelDB.Var.ws).setUnitProvider(new PowerUnitProvider());
        propertyBuilder.addVariable(RelDB.Var.rhoheat);
        propertyBuilder.addVariable(RelDB.Var.Cpheat);
        propertyBuilder.addVariable(RelDB.Var.oldCpheat);
        propertyBuilder.addVariable(RelDB.Var.Qheat).setUnitProvider(new PowerUnitProvider());
        propertyBuilder.addVariable(RelDB.Var.oldQheat).setUnitProvider(new PowerUnitProvider());
        propertyBuilder.addVariable(RelDB.Var.Qext).setUnitProvider(new PowerUnitProvider());
        propertyBuilder.addVariable(RelDB.Var.T0);
    }

    @Override
    public void defineOptions(PropertyBuilder propertyBuilder, AppContext appContext) {

    }

    public String[] getDependencies(IApplMode applMode) {
        // Names calcThermo, the same property that isApplicable reads.
        return new String[]{RelDB.Res.calcThermo.name()};
    }

    @Override
    public boolean isApplicable(Physics physics, ParameterContainer parameterContainer) {
        boolean isApplicable = false;
        // The value is read from the property group that has the same name as the key.
        String thermoON = physics.prop(RelDB.Res.calcThermo.name()).getString(RelDB.Res.calcThermo.name());
        // Both conditions must hold: with an energy balance already present the result stays false
        // even when thermo is on, so a second one is not offered.
        if (thermoON.equals("1") && !ReactionUtil.hasEnergyBalance(physics)) {
            isApplicable = true;
        }

        return isApplicable;
    }

    /**
     * Exposes this same object through the ApplicabilityCondition interface.
     */
    public ApplicabilityCondition getSelfInterface() {
        return this;
    }

    @Override
    public LicenseType[] licenseRequirements() {
        return new LicenseType[]{LicenseType.REACTION_ENGINEERING};
    }

    public boolean allowDuplicate(PhysicsFeature physicsFeature) {
        return false;
    }
}
