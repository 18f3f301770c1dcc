/*
 * Declares an EXCLUSIVE feature on entities one dimension below the highest space dimension. Its
 * only contribution is a PhaseFieldSetup model hook built with the flag true. It returns no
 * physics hooks, no feature hooks and no license types.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.physics.PhaseFieldSetup;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class OutletFeature extends ApplFeatureImpl {

    public OutletFeature(AppContext context) throws FlException {
        super(TransportDB.Res.Outlet.name(),
            TransportDB.Res.Outlet.descr(),
            TransportDB.Res.Outlet.shortName(),
            context);
    }
    
    public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
        // A fresh PhaseFieldSetup is created on each call, and the feature and context arguments
        // are ignored.
        return new ModelHook[]{new PhaseFieldSetup(true) };
    }

    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) {
        return new PhysicsHook[0];
    }

    public int[] getDimensions(AppContext context, int meshType) {
        // With a highest space dimension of 3 this yields {2}, and with 2 it yields {1}; meshType
        // is not used.
        return new int[]{context.getSDimMax()-1};
    }

    public IApplFeature.Type getType() {
        return IApplFeature.Type.EXCLUSIVE;
    }

    protected FeatureHook[] getFeatureHooks() {
        // An empty array, so this feature supplies no FeatureHook callbacks.
        return new FeatureHook[0];
    }

    public LicenseType[] licenseRequirements() {
        return new LicenseType[0];
    }
}
