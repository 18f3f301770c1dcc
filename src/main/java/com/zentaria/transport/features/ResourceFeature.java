/*
 * Generic boundary feature whose name, description and short name come from whatever TransportDB
 * resource entry is passed to the constructor. It returns empty model, physics and feature hook
 * arrays, so it defines no equations or variables itself. It is typed EXCLUSIVE, lists no license
 * and applies one dimension below the largest space dimension.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.license.LicenseType;

public class ResourceFeature extends ApplFeatureImpl
{
  public ResourceFeature(TransportDB.Res res, AppContext context)
  {
    super(res.name(), res.descr(), res.shortName(), context);
  }
  
  public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context)
  {
    return new ModelHook[0];
  }
  
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context)
  {
    return new PhysicsHook[0];
  }
  
  public int[] getDimensions(AppContext context, int dim)
  {
    return new int[] { context.getSDimMax() - 1 };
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
  
  public DomainType[] getDomainTypes(int dim, AppContext context)
  {
    return new DomainType[] { DomainType.BOUNDARY };
  }
}
