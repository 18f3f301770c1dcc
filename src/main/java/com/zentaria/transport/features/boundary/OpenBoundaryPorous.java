/*
 * Defines a multiphysics boundary feature built on a single OpenBoundaryFeature, tagged with the
 * OpenBoundaryFreePorous resource, and it asks for no license.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.MultiphysicsBoundaryFeature;
import com.zentaria.applapi.MultiphysicsMode;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.license.LicenseType;

public class OpenBoundaryPorous extends MultiphysicsBoundaryFeature
{
  public OpenBoundaryPorous(MultiphysicsMode multiphysics)
  {
    super(TransportDB.Res.OpenBoundaryFreePorous, multiphysics, new ApplFeatureImpl[] { new OpenBoundaryFeature(multiphysics) });
  }

  public LicenseType[] licenseRequirements()
  {
    return new LicenseType[0];
  }
}
