/*
 * Defines an exclusive feature on entities one dimension below the highest space dimension. When
 * the model is built, it installs a LevelSetInitializer followed by a GasFlowConstraint
 * constructed with true. It adds no physics hooks, no feature hooks and no license requirements,
 * and it restricts itself to two domain types.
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
import com.zentaria.transport.physics.LevelSetInitializer;
import com.zentaria.transport.boundary.GasFlowConstraint;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

/**
 * Feature for adding the initial interface for the level set
 * 
 */
@SuppressWarnings("serial")
public class InitialInterfaceFeature2 extends ApplFeatureImpl {

  /**
   * Constructor
   * 
   * @param ct context of the feature
   * @throws FlException
   */
  @SuppressWarnings("hiding")
  public InitialInterfaceFeature2(final AppContext ct) throws FlException {
    super(TransportDB.Res.InitialInterface.name(), TransportDB.Res.InitialInterface
        .descr(), TransportDB.Res.InitialInterface.shortName(), ct);

  }

  @Override
  public ModelHook[] getModelHooks(final PhysicsFeature feat, final AppContext ct) {

    // Both hooks are created fresh on each call, with the level set initializer placed before the
    // gas flow constraint.
    return new ModelHook[] { new LevelSetInitializer(),
        new GasFlowConstraint(true) };

  }

  @Override
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, final AppContext ct) {

    return new PhysicsHook[] {};
  }

  @Override
  public int[] getDimensions(final AppContext ct, int pdim) {

    // Computed from the context on every call rather than stored, e.g. 2 for a 3D context.
    return new int[] { ct.getSDimMax() - 1 };
  }

  @Override
  public IApplFeature.Type getType() {
    return IApplFeature.Type.EXCLUSIVE;
  }

  @Override
  protected FeatureHook[] getFeatureHooks() {
    Vector<FeatureHook> fs = new Vector<FeatureHook>();
    // The vector is empty, so this yields a zero-length array; any hook added to fs before this
    // line would be returned as a feature hook.
    return fs.toArray(new FeatureHook[fs.size()]);
  }

  @Override
  public LicenseType[] licenseRequirements() {
    // An empty array, so using this feature needs no license.
    return new LicenseType[] {  };
  }

  @Override
  public DomainType[] getDomainTypes(int pdim, AppContext ct) {
    return new DomainType[] { DomainType.g, DomainType.m };
  }

}
