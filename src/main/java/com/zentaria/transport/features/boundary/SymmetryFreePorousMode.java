/*
 * Creates the symmetry-free porous multiphysics feature with a single SymmetryFluidFeature
 * sub-feature, and it declares no license requirement. The frame it reports comes from the frame
 * type selected in the application context.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.MultiphysicsFeature;
import com.zentaria.applapi.MultiphysicsMode;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.license.LicenseType;

public class SymmetryFreePorousMode
  extends MultiphysicsFeature
{

  public SymmetryFreePorousMode(MultiphysicsMode _mphMode){
        // The sub-feature gets the same multiphysics mode object that this feature is built with.
        super(TransportDB.Res.SymmetryFreePorous,
             _mphMode, new ApplFeatureImpl[] {
                 new SymmetryFluidFeature(_mphMode)});
  }

  public LicenseType[] licenseRequirements() {
       return new LicenseType[0];
  }

  public SpaceDim[] getFrameMaker(PhysicsFeature feat)
  {
      // Assumes the feature's application is an AppContext.
      AppContext context = (AppContext)feat.getApplmode().getApp();
      // Returns one space dimension, chosen from the feature and the selected frame type.
      return new SpaceDim[]{PhysicalQuantityNames.getSpaceDim(feat,context.getSelectedFrameType())};
  }

}
