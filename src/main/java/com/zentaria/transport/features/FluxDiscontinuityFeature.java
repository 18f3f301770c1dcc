/*
 * Declares a contributing feature that works on entities one dimension below the context's highest
 * space dimension. It adds an N0Variables hook as both a model hook and a feature hook, and it
 * contributes no physics hooks. The entity dimension is computed once in the constructor. Both
 * hooks and getDimensions reuse it, so they always agree on the dimension.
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
import com.zentaria.transport.physics.N0Variables;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.util.license.LicenseType;

/**
 * Flux discontinuity condition, active on boundaries of the highest space
 * dimension.
 * 
 */
@SuppressWarnings("serial")
public class FluxDiscontinuityFeature extends ApplFeatureImpl {
  /**
   * Entity dimension this feature is active on
   */
  private int edim;

  @SuppressWarnings("hiding")
  public FluxDiscontinuityFeature(AppContext ct) {
    super(MassTransportDB.Res.FluxDiscontinuity.name(), MassTransportDB.Res.FluxDiscontinuity.descr(),
        MassTransportDB.Res.FluxDiscontinuity.shortName(), ct);
    
    // For a context whose highest space dimension is 3 this gives 2; for a 2D context it gives 1.
    edim = ct.getSDimMax()-1;
  }

  @Override
  public ModelHook[] getModelHooks(PhysicsFeature feat, AppContext ct) {
    // A new N0Variables is built on each call, carrying the same edim as the one returned from
    // getFeatureHooks.
    return new ModelHook[] { new N0Variables(edim) };
  }

  @Override
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feat, AppContext ct) {
    return new PhysicsHook[] {};
  }

  @Override
  public IApplFeature.Type getType() {
    // CONTRIBUTING here, unlike the EXCLUSIVE type returned by the other features in this package.
    return IApplFeature.Type.CONTRIBUTING;
  }

  @Override
  protected FeatureHook[] getFeatureHooks() {
    return new FeatureHook[] { new N0Variables(edim) };
  }

  @Override
  public int[] getDimensions(AppContext ct, int pdim) {
    return new int[]{edim};
  }

  @Override
  public LicenseType[] licenseRequirements() {
    return new LicenseType[] { LicenseType.x, LicenseType.p, LicenseType.h,
        LicenseType.BATTERIES_FUEL_CELLS, LicenseType.j, LicenseType.ELECTRODEPOSITION, LicenseType.CORROSION };
  }
  
  @Override
  public DomainType[] getDomainTypes(int pdim, AppContext ct) {
    // Only these two domain types are offered for the feature.
    return new DomainType[] { DomainType.INTERIOR, DomainType.PAIR };
  }
}
