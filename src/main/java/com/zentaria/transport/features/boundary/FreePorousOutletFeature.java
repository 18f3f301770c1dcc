/*
 * Feature group, under the OutletFreePorous resource, whose only member is an OutletFeature
 * created with its flag set to true.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureGroup;
import com.zentaria.applapi.MultiphysicsMode;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.util.license.LicenseType;

public class FreePorousOutletFeature extends FeatureGroup
{
	public FreePorousOutletFeature(MultiphysicsMode mode)
	{
		super(Res.OutletFreePorous, mode, new ApplFeatureImpl[]{new OutletFeature(mode, true)});
	}
	
	/**
	 * This feature doesn't have any license requirements
	 * 
	 * @return empty array
	 */
	public LicenseType[] licenseRequirements() 
	{
		return new LicenseType[]{};
	}
}
