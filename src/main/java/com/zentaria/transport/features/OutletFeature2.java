/*
 * Defines an exclusive feature on entities one dimension below the highest space dimension. Its
 * only contribution is a PhaseFieldSetup model hook built with true; physics hooks, feature hooks
 * and license requirements are all empty.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.physics.PhaseFieldSetup;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.license.LicenseType;

/**
 * Defining outlet boundary condition for phase field
 * 
 */
@SuppressWarnings("serial")
public class OutletFeature2 extends ApplFeatureImpl {

  /**
   * Constructor
   * @param ct AppContext
   */
  @SuppressWarnings("hiding")
  public OutletFeature2(final AppContext ct) {
    super(TransportDB.Res.Outlet.name(), TransportDB.Res.Outlet.descr(),
        TransportDB.Res.Outlet.shortName(), ct);
  }

  @Override
  public ModelHook[] getModelHooks(final PhysicsFeature feat, final AppContext ct) {
    // Passes true, whereas the phase field branch of OutflowFeature builds PhaseFieldSetup with
    // false.
    return new ModelHook[] { new PhaseFieldSetup(true) };
  }

  @Override
  public PhysicsHook[] getPhysicsHooks(final PhysicsFeature feat, final AppContext ct) {
    return new PhysicsHook[] {  };
  }

  @Override
  public int[] getDimensions(final AppContext ct, int pdim) {
    // For a 2D context this returns {1}.
    return new int[] {ct.getSDimMax() - 1};
  }

  @Override
  public IApplFeature.Type getType() {
    return IApplFeature.Type.EXCLUSIVE;
  }

  @Override
  protected FeatureHook[] getFeatureHooks() {
    // A zero-length array: the feature registers no feature hooks.
    return new FeatureHook[0];
  }

  @Override
  public LicenseType[] licenseRequirements() {
    return new LicenseType[] {};
  }

}
