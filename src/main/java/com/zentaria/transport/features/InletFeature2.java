/*
 * Defines an exclusive feature on entities one dimension below the highest space dimension. It
 * plugs a LevelSetSetup constructed with true into three places: the model hooks, the physics
 * hooks and the feature hooks. Each getter builds its own instance, so the three share no state.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.physics.LevelSetSetup;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

/**
 * Sets up inlet boundary condition for level set equation
 * 
 */
@SuppressWarnings("serial")
public class InletFeature2 extends ApplFeatureImpl {

  /**
   * Constructor
   * 
   * @param ct context of the feature
   * @throws FlException
   */
  @SuppressWarnings("hiding")
  public InletFeature2(final AppContext ct) throws FlException {
    super(TransportDB.Res.Inlet.name(), TransportDB.Res.Inlet
        .descr(), TransportDB.Res.Inlet.shortName(), ct);

  }

  @Override
  public ModelHook[] getModelHooks(final PhysicsFeature feat, final AppContext ct) {

    // Same constructor flag as the physics and feature hooks below; the flag must be changed in
    // all three places to keep them consistent.
    return new ModelHook[] { new LevelSetSetup(true) };

  }

  @Override
  public PhysicsHook[] getPhysicsHooks(final PhysicsFeature feat, final AppContext ct) {

    return new PhysicsHook[] { new LevelSetSetup(true) };

  }

  @Override
  public int[] getDimensions(final AppContext ct, int pdim) {

    // For a 3D context this returns {2}.
    return new int[] { ct.getSDimMax() - 1 };
  }

  @Override
  public IApplFeature.Type getType() {
    return IApplFeature.Type.EXCLUSIVE;
  }

  @Override
  protected FeatureHook[] getFeatureHooks() {
    Vector<FeatureHook> fs = new Vector<FeatureHook>();
    fs.add(new LevelSetSetup(true));
    // toArray sizes the result from the one element added, so the array has length 1.
    return fs.toArray(new FeatureHook[fs.size()]);
  }

  @Override
  public LicenseType[] licenseRequirements() {
    // No license is required.
    return new LicenseType[] {  };
  }

}
