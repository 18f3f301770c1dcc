/*
 * Defines an exclusive pressure feature that installs a PressureConstraint as both model hook and
 * physics hook, and that serves as its own feature hook defining a single pressure quantity, p0.
 * When the context lists a FractureFlow feature, the feature is also offered one dimension lower.
 * On that lower dimension its selection is narrowed by a FeatureSelectionFilter tied to
 * FractureFlow, while the boundary dimension keeps the inherited filter. All PropertyBuilder
 * callbacks except defineParameters are empty.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.stdfeatures.DefaultSubfeature;
import com.zentaria.applapi.util.FeatureSelectionFilter;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.selections.ISelectionFilter;
import com.zentaria.transport.physics.PressureConstraint;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;
import com.zentaria.util.methods.ArrayUtil;
import com.zentaria.util.methods.RangeUtil;

import java.util.Vector;

/**
 * Pressure condition on boundaries, and on fractures when fracture flow is
 * present.
 * 
 */
@SuppressWarnings("serial")
public class PressureFeature extends ApplFeatureImpl implements FeatureHook {

  @SuppressWarnings("hiding")
  public PressureFeature(AppContext ct) throws FlException {
    super(TransportDB.Res.Pressure.name(), TransportDB.Res.Pressure.descr(),
        TransportDB.Res.Pressure.shortName(), ct);
  }

  @Override
  public ModelHook[] getModelHooks(PhysicsFeature feat, AppContext ct) {
    return new ModelHook[] { new PressureConstraint() };
  }

  @Override
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feat, AppContext ct) {
    return new PhysicsHook[] { new PressureConstraint() };
  }

  @Override
  public int[] getDimensions(AppContext ct, int pdim) {
    // Available also on fracture when fracture flow is present
    if (ArrayUtil.contains(ct.getFeatureNames(), TransportDB.Res.FractureFlow
        .name())) {
      // Widens the result from the single boundary dimension to a range starting one dimension
      // lower, so fracture entities are covered too.
      return RangeUtil.range(ct.getSDimMax() - 2, 1, ct.getSDimMax() - 1);
    }
    // Without fracture flow, only the boundary dimension is offered, e.g. {2} in 3D.
    return new int[] { ct.getSDimMax() - 1 };
  }

  @Override
  public ISelectionFilter getSelectionFilter(final Physics ph,
      final PhysicsFeature feat) {
    // Matches the extra fracture dimension that getDimensions adds, e.g. an edim of 1 in a 3D
    // context; other dimensions fall through to the inherited filter.
    if (feat.getEdim() == ph.getApp().getSDimMax() - 2) {
      return new FeatureSelectionFilter(ph,
          feat, new String[] { TransportDB.Res.FractureFlow.name() }, true,
          feat.getEdim());
    }
    return super.getSelectionFilter(ph, feat);
  }

  @Override
  public IApplFeature.Type getType() {
    return IApplFeature.Type.EXCLUSIVE;
  }

  @Override
  protected FeatureHook[] getFeatureHooks() {
    Vector<FeatureHook> fs = new Vector<FeatureHook>();
    // The feature registers itself, since it implements FeatureHook and supplies the property
    // definitions below; a DefaultSubfeature follows it.
    fs.add(this);
    fs.add(new DefaultSubfeature());
    return fs.toArray(new FeatureHook[fs.size()]);
  }

  @Override
  public void defineDependencies(PropertyBuilder pb, AppContext ct) {}

  @Override
  public void setDefaults(PropertyBuilder pb, AppContext ct)
      throws FlException {
  }

  @Override
  public void defineGroups(PropertyBuilder pb, AppContext ct)
      throws FlException {
  }

  @Override
  public void defineParameters(PropertyBuilder pb, AppContext ct)
      throws FlException {
    // The feature's only parameter: a quantity p0 typed as pressure.
    pb.defineQuantity("p0", PhysicalQuantityID.PRESSURE);
  }

  @Override
  public void defineOptions(PropertyBuilder pb, AppContext ct)
      throws FlException {
  }

  @Override
  public LicenseType[] licenseRequirements() {
    return new LicenseType[] {};
  }

}
