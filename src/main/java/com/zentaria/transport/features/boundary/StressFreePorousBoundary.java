/*
 * Groups a single boundary stress feature under the stress-free porous boundary resource, passing
 * the same multiphysics mode to the group and to its child.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.MultiphysicsFeatureGroup;
import com.zentaria.applapi.MultiphysicsMode;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.license.LicenseType;

public class StressFreePorousBoundary
extends MultiphysicsFeatureGroup {
    public StressFreePorousBoundary(MultiphysicsMode mphInterfaceInterface) {
        super(TransportDB.Res.BoundaryStressFreePorous, mphInterfaceInterface, new ApplFeatureImpl[]{new BoundaryStressFeature2(mphInterfaceInterface)});
    }

    
    /**
     * An empty array means no license is required.
     */
    public LicenseType[] licenseRequirements() {
        return new LicenseType[0];
    }
}
