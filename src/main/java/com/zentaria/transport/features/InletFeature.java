/*
 * Defines a boundary inlet feature, one dimension below the model's maximum, that only one
 * instance may occupy at a time and that needs no license. Its model, physics and feature hooks
 * are each a PhaseFieldFraction built with true. Each getter creates a fresh instance rather than
 * sharing one object.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.physics.PhaseFieldFraction;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class InletFeature extends ApplFeatureImpl {

    public InletFeature(AppContext ac) throws FlException {
        super(TransportDB.Res.Inlet.name(), TransportDB.Res.Inlet.descr(), TransportDB.Res.Inlet.shortName(), ac);
    }

    @Override
    public ModelHook[] getModelHooks(PhysicsFeature pf, AppContext ac) {
        return new ModelHook[]{new PhaseFieldFraction(true)};
    }
    
    @Override
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature pf, AppContext ac) {
        return new PhysicsHook[]{new PhaseFieldFraction(true)};
    }

    @Override
    public int[] getDimensions(AppContext ac, int bDim) {
        // With a 2D model this returns {1}, so the inlet is placed on boundaries.
        return new int[]{ac.getSDimMax()-1};
    }

    @Override
    public IApplFeature.Type getType() {
        // Only one exclusive feature applies to a given boundary.
        return IApplFeature.Type.EXCLUSIVE;
    } 

    @Override
    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[]{
                    new PhaseFieldFraction(true)
                };
    }

    public LicenseType[] licenseRequirements() {
        return new LicenseType[]{};
    }

}
