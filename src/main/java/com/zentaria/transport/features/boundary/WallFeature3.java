/*
 * Plain wall boundary feature that contributes a single GasFlowConstraint model hook. It has no
 * physics hooks, no feature hooks and no license requirement. It applies exclusively on
 * boundaries, one dimension below the model's largest space dimension.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.boundary.GasFlowConstraint;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class WallFeature3
  extends ApplFeatureImpl
{
  public WallFeature3(AppContext appContext)
    throws FlException
  {
    super(
      TransportDB.Res.Wall.name(), 
      TransportDB.Res.Wall.descr(), 
      TransportDB.Res.Wall.shortName(), 
      appContext);
  }
  
  public ModelHook[] getModelHooks(PhysicsFeature createInterface, AppContext appContext)
  {
    // A new GasFlowConstraint is created per call, so each interface gets its own instance.
    return new ModelHook[] { new GasFlowConstraint() };
  }
  
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature createInterface, AppContext appContext)
  {
    return new PhysicsHook[0];
  }
  
  public int[] getDimensions(AppContext appContext, int sDim)
  {
    // For example, in a 3D model this returns 2, restricting the feature to boundaries.
    return new int[] { appContext.getSDimMax() - 1 };
  }
  
  public IApplFeature.Type getType()
  {
    return IApplFeature.Type.EXCLUSIVE;
  }
  
  protected FeatureHook[] getFeatureHooks()
  {
    return new FeatureHook[0];
  }
  
  public LicenseType[] licenseRequirements()
  {
    return new LicenseType[0];
  }
}
