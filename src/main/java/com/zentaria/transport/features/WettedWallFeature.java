/*
 * Declares a boundary-level feature with a single parameter, thetaw, whose default is the
 * expression pi/2. It applies one dimension below the model's highest spatial dimension, for
 * example on the 2D boundaries of a 3D model, and reports itself as CONTRIBUTING. Its model hooks
 * are a WettedWallTerm and a PhaseFieldSetup built with true. Its physics hooks hold a separate
 * WettedWallTerm.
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
import com.zentaria.transport.physics.PhaseFieldSetup;
import com.zentaria.transport.physics.WettedWallTerm;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class WettedWallFeature
  extends ApplFeatureImpl
  implements FeatureHook
{
  public WettedWallFeature(AppContext context) throws FlException {
    // The name, description and short name all come from the WettedWall resource entry.
    super(TransportDB.Res.WettedWall.name(), TransportDB.Res.WettedWall.descr(), TransportDB.Res.WettedWall
        .shortName(), context);
  }

  
  public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
    // New hook objects are built on every call, so the model hooks and the physics hooks never
    // share a WettedWallTerm instance.
    return new ModelHook[] { new WettedWallTerm(), new PhaseFieldSetup(true) };
  }

  
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) {
    return new PhysicsHook[] { new WettedWallTerm() };
  }

  
  public int[] getDimensions(AppContext context, int physicsSDim) {
    return new int[] { context.getSDimMax() - 1 };
  }

  
  public IApplFeature.Type getType() {
    return IApplFeature.Type.CONTRIBUTING;
  }

  
  protected FeatureHook[] getFeatureHooks() {
    return new FeatureHook[] { this };
  }

  
  public void defineDependencies(PropertyBuilder propertyBuilder, AppContext context) {}

  
  public void setDefaults(PropertyBuilder pb, AppContext context) {
    // The default is stored as the expression string pi/2, not as a numeric literal.
    pb.setDefault(TransportDB.Var.thetaw.name(), "pi/2");
  }
  
  public void defineGroups(PropertyBuilder propertyBuilder, AppContext context) {}

  
  public void defineParameters(PropertyBuilder pb, AppContext context) {
    pb.addProperty(TransportDB.Var.thetaw);
  }

  
  public void defineOptions(PropertyBuilder propertyBuilder, AppContext context) {}

  
  public LicenseType[] licenseRequirements() {
    // No license is required for this feature.
    return new LicenseType[0];
  }
}
