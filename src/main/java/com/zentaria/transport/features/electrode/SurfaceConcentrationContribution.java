/*
 * Declares a boundary-only contributing feature that couples surface concentration to an
 * electrode. It adds no physics hooks. Its only sub-feature is an ElectrodeCurrentFeature, and it
 * lists the electrochemistry, electrodeposition and batteries license types.
 */
package com.zentaria.transport.features.electrode;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.features.mass.ElectrodeCouplingBoundary;
import com.zentaria.util.license.LicenseType;

public class SurfaceConcentrationContribution extends ElectrodeCouplingBoundary
{

    public SurfaceConcentrationContribution(AppContext ctx, IPhysicalQuantity quantity)
    {
        super( ctx, quantity );
    }
    
    @Override
    public PhysicsHook[] getPhysicsHooks( PhysicsFeature tag,
                                              AppContext ctx )
    {
        return new PhysicsHook[0];
    }

    @Override
    public DomainType[] getDomainTypes( int index, AppContext ctx )
    {
        // Restricts the feature to boundaries.
        return new DomainType[] { DomainType.BOUNDARY };
    }

    @Override
    public ApplFeatureImpl[] getSubFeatures( AppContext ctx )
    {
        return new ApplFeatureImpl[] {
                new ElectrodeCurrentFeature( ctx ) };
    }

    @Override
    public LicenseType[] licenseRequirements()
    {
        return new LicenseType[] { LicenseType.ELECTROCHEMISTRY, LicenseType.ELECTRODEPOSITION,
                                   LicenseType.BATTERIES };
    }

    @Override
    public int[] getDimensions( AppContext ctx, int index )
    {
        // Reports the maximum space dimension regardless of the index argument.
        return new int[] {ctx.getSDimMax()};
    }

    @Override
    public IApplFeature.Type getType()
    {
        // Marked contributing, so it adds to other boundary features rather than replacing them.
        return IApplFeature.Type.CONTRIBUTING;
    }
}
