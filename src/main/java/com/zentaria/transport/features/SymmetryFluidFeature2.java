/*
 * Registers the SymmetryFluid boundary feature on entities one dimension below the model. Its only
 * hook is a PhaseFieldSetup model hook built with flag true. Its physics hooks, feature hooks and
 * licences are all empty arrays.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.license.LicenseType;

public class SymmetryFluidFeature2
  extends ApplFeatureImpl
{
  public SymmetryFluidFeature2(AppContext context)
  {
    super(TransportDB.Res.SymmetryFluid.name(), TransportDB.Res.SymmetryFluid.descr(), TransportDB.Res.SymmetryFluid.shortName(), context);
  }
  
  public int[] getDimensions(AppContext context, int dim)
  {
    return new int[] { context.getSDimMax() - 1 };
  }
  
  public IApplFeature.Type getType()
  {
    return IApplFeature.Type.EXCLUSIVE;
  }
  
  public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context)
  {
    // A new PhaseFieldSetup is built on every call, so callers never share one instance.
    return new ModelHook[] { new com.zentaria.transport.physics.PhaseFieldSetup(true) };
  }
  
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context)
  {
    return new PhysicsHook[0];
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
