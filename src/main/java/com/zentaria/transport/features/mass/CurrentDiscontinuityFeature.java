/*
 * Boundary feature for a discontinuity in electric current density, whose name, description and
 * short name come from the CurrentDiscontinuity resource entry. Its model, physics and feature
 * hook stages each get a fresh ExchangeCurrentDensity built on the electric potential quantity
 * held in one field. It applies on interior and pair boundaries one dimension below the space
 * dimension, is of the contributing type, asks for no license and shows electrolyte equations.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.EquationList;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.diffusion.ExchangeCurrentDensity;
import com.zentaria.transport.equations.ElectrolyteEquations;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.util.license.LicenseType;

/**
 * Feature for an electric current density discontinuity.
 */
public class CurrentDiscontinuityFeature extends ApplFeatureImpl {

    /**
     * Shared by all three hook methods, so changing it changes the quantity every
     * ExchangeCurrentDensity hook is built with.
     */
    private IPhysicalQuantity quantity = PhysicalQuantityID.ELECTRICPOTENTIAL;
    /**
     * Constructor for the ApplFeatureImpl.
     *
     * @param ctx    Application context.
     */
    public CurrentDiscontinuityFeature(AppContext ctx) {
        super(MassTransportDB.Res.CurrentDiscontinuity.name(), 
                MassTransportDB.Res.CurrentDiscontinuity.descr(), 
                MassTransportDB.Res.CurrentDiscontinuity.shortName(), 
                ctx);
    }


    @Override
    public ModelHook[] getModelHooks(PhysicsFeature physics, AppContext ctx) {
        return new ModelHook[]{new ExchangeCurrentDensity(quantity)};
    }


    public PhysicsHook[] getPhysicsHooks(PhysicsFeature physics,
            AppContext ctx) {
        return new PhysicsHook[]{new ExchangeCurrentDensity(quantity)};
    }
    
    
    /**
     * srcDim is ignored; in a 3D model getSDimMax() gives 3 and this returns {2}, in 2D it returns
     * {1}.
     */
    @Override
    public int [] getDimensions(AppContext ctx, int srcDim) {
        // Boundary feature: one dimension below the space dimension.
        return new int [] {ctx.getSDimMax() - 1};
    }


    @Override
    public IApplFeature.Type getType() {
        return IApplFeature.Type.CONTRIBUTING;
    }


    @Override
    public DomainType [] getDomainTypes(int featureId, AppContext ctx){
        return new DomainType[] {DomainType.INTERIOR, DomainType.PAIR};
    }


    @Override
    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[] { new ExchangeCurrentDensity(quantity) };
    }


    public LicenseType[] licenseRequirements() {
        // An empty array rather than null: no license is required for this feature.
        return new LicenseType[0];
    }


    @Override
    public EquationList createEquationDisplay(StudyFeature studyFeature, PhysicsFeature physics, AppContext ctx) {
        return new ElectrolyteEquations(studyFeature, physics, ctx);
    }
}
