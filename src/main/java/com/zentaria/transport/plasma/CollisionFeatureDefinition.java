/*
 * Defines a contributing feature on domains of the model's highest space dimension, gated by the
 * PLASMA license. Its settings come from two property hooks, CollisionDataFeature and
 * TargetSettings. CollisionSourceTerms serves as both its model hook and its physics hook.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.electron.CollisionSourceTerms;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class CollisionFeatureDefinition extends ApplFeatureImpl
{
  public CollisionFeatureDefinition(AppContext context) throws FlException
  {
    super(PlasmaDB.Res.CollisionFeature, context);
  }
    
  @Override
  public int[] getDimensions(AppContext context, int featureID)
  {
    return new int[] { context.getSDimMax() };
  }

  public IApplFeature.Type getType()
  {
    return IApplFeature.Type.CONTRIBUTING;
  }
  
  @Override
  protected FeatureHook[] getFeatureHooks()
  {
    // The collision data properties and TargetSettings' formula and target string properties are
    // both collected onto this one feature.
    return new FeatureHook[] { new CollisionDataFeature(), new TargetSettings() };
  }
  
  public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context)
  {
    // A new CollisionSourceTerms instance is created on each call, so the model hook list and the
    // physics hook list never share an object.
    return new ModelHook[] { new CollisionSourceTerms() };
  }
  @Override
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature pf, AppContext context)
  {
    return new PhysicsHook[] { new CollisionSourceTerms() };
  }
  
  @Override
  public LicenseType[] licenseRequirements()
  {
    return new LicenseType[] { LicenseType.PLASMA };
  }
}
