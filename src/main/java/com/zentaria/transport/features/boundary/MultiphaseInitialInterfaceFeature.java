/*
 * Defines an exclusive initial-interface feature, on entities one dimension below the highest
 * space dimension, that serves both two-phase models. When model hooks are requested, it reads
 * MultiphaseFlowModel from the MultiphaseProperty. It installs a LevelSetInitializer for the level
 * set model and a TransientPhaseFieldInit otherwise, each followed by a GasFlowConstraint built
 * with true. It adds no physics hooks, registers only a DefaultSubfeature as its feature hook,
 * needs no license and offers two domain types.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureBase;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.stdfeatures.DefaultSubfeature;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.physics.LevelSetInitializer;
import com.zentaria.transport.physics.TransientPhaseFieldInit;
import com.zentaria.transport.boundary.GasFlowConstraint;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

/**
 * Initial interface feature for the level set or the phase field model
 * 
 */
@SuppressWarnings("serial")
public class MultiphaseInitialInterfaceFeature extends ApplFeatureBase {

  /**
   * Constructor
   * 
   * @param ct
   *          context of the feature
   * @throws FlException
   */
  @SuppressWarnings("hiding")
  public MultiphaseInitialInterfaceFeature(final AppContext ct)
      throws FlException {
    super(Res.InitialInterface.name(), Res.InitialInterface
        .descr(), Res.InitialInterface.shortName(), ct);
  }

  @Override
  public ModelHook[] getModelHooks(final PhysicsFeature feat,
      final AppContext ct) {

    // The model is read on each call, so the hooks returned follow the property's current value.
    if (ct.getModelApplProp(Res.MultiphaseProperty.name())
        .getString(Res.MultiphaseFlowModel.name())
        .equals(Res.TwoPhaseFlowLevelSet.name())) {
      return new ModelHook[] { new LevelSetInitializer(),
          new GasFlowConstraint(true) };
    } else {
      // Any value other than the level set name takes this branch, not just the phase field name.
      return new ModelHook[] { new TransientPhaseFieldInit(),
          new GasFlowConstraint(true)};
    }
  }

  @Override
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature,
      final AppContext ct) {

    return new PhysicsHook[] {};

  }

  @Override
  public int[] getDimensions(final AppContext ct, int pdim) {

    return new int[] { ct.getSDimMax() - 1 };
  }

  @Override
  public IApplFeature.Type getType() {
    return IApplFeature.Type.EXCLUSIVE;
  }

  @Override
  protected FeatureHook[] getFeatureHooks() {
    Vector<FeatureHook> fs = new Vector<FeatureHook>();
    // Unlike InitialInterfaceFeature2, which returns an empty array, this feature registers a
    // DefaultSubfeature.
    fs.add(new DefaultSubfeature());
    return fs.toArray(new FeatureHook[fs.size()]);
  }

  @Override
  public LicenseType[] licenseRequirements() {
    return new LicenseType[] {};
  }
  
  @Override
  public DomainType[] getDomainTypes(int pdim, AppContext ct) {
    return new DomainType[] { DomainType.g, DomainType.m };
  }

}
