/*
 * Contributes one model hook, TransientPhaseFieldInit, and no physics hooks, on entities one
 * dimension below the highest space dimension. It is typed EXCLUSIVE and lists no license types.
 * The feature also acts as its own FeatureHook, and every property-definition callback it
 * implements is empty, so it adds no settings of its own.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.physics.TransientPhaseFieldInit;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class InitialInterfaceFeature extends ApplFeatureImpl implements FeatureHook {

  public InitialInterfaceFeature(AppContext context) throws FlException {
      super(TransportDB.Res.InitialInterface.name(),
            TransportDB.Res.InitialInterface.descr(),
            TransportDB.Res.InitialInterface.shortName(), context);
  }

  @Override
  public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
    // A new hook instance is built on every call, and the feature and context arguments are not
    // read.
    return new ModelHook[] { new TransientPhaseFieldInit() };
  }

  @Override
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature physFeat, AppContext context) {
    return new PhysicsHook[0];
  }

  public int[] getDimensions(AppContext context, int meshType)
  {
    // The highest space dimension minus one: with a maximum of 3 this returns {2}, and with 2 it
    // returns {1}; meshType is ignored.
    return new int[] { context.getSDimMax() - 1 };
  }

  public IApplFeature.Type getType() {
    return IApplFeature.Type.EXCLUSIVE;
  }

  protected FeatureHook[] getFeatureHooks() {
    // The feature itself serves as its (no-op) variable setup.
    return new FeatureHook[] { this };
  }

  /**
   * The five PropertyBuilder callbacks are empty, so nothing is added for dependencies, defaults,
   * groups, parameters or options.
   */
  public void defineDependencies(PropertyBuilder propertyBuilder, AppContext appContext) { }
  public void setDefaults(PropertyBuilder propertyBuilder, AppContext appContext) { }
  public void defineGroups(PropertyBuilder propertyBuilder, AppContext appContext) { }
  public void defineParameters(PropertyBuilder propertyBuilder, AppContext appContext) { }
  public void defineOptions(PropertyBuilder propertyBuilder, AppContext appContext) { }

  public LicenseType[] licenseRequirements() {
    // An empty array, so no license type is listed for this feature.
    return new LicenseType[0];
  }
}
