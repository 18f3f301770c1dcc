/*
 * Specializes OutletFeature, constructed with false, for the two-phase models by overriding its
 * protected add methods. The outflow constraint is LevelSetOutflow(false) for the level set model
 * and PhaseFieldSetup(false) otherwise. A LaminarOutflow setting adds an InletOutletBoundary to
 * both the model hooks and the physics hooks. The default constraint and the pressure term become
 * TwoPhaseTurbulenceSource and LevelSetFlowFormulation.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.stdfeatures.DefaultSubfeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.physics.LevelSetOutflow;
import com.zentaria.transport.physics.PhaseFieldSetup;
import com.zentaria.transport.boundary.InletOutletBoundary;
import com.zentaria.transport.boundary.LevelSetFlowFormulation;
import com.zentaria.transport.boundary.TwoPhaseTurbulenceSource;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.util.exceptions.FlException;

import java.util.Vector;

/**
 * Outflow condition for the level set and phase field models.
 * 
 */
@SuppressWarnings("serial")
public class OutflowFeature extends OutletFeature {

  public OutflowFeature(AppContext ct) throws FlException {
    super(ct, false);
  }

  @Override
  protected FeatureHook[] getFeatureHooks() {
    final Vector<FeatureHook> fs = new Vector<FeatureHook>();
    fs.add(new DefaultSubfeature());
    // Fully qualified because this class shares the simple name OutflowFeature with the physics
    // hook.
    fs.add(new com.zentaria.transport.physics.OutflowFeature());
    return fs.toArray(new FeatureHook[fs.size()]);
  }

  @Override
  protected void addOutflowConstraints(PhysicsFeature feat, AppContext ct,
      String prop, Vector<ModelHook> fs) {

    // Any flow model other than the level set name falls to the PhaseFieldSetup branch.
    if (ct.getModelApplProp(Res.MultiphaseProperty
        .name()).getString(Res.MultiphaseFlowModel.name())
        .equals(Res.TwoPhaseFlowLevelSet.name())) {

      fs.add(new LevelSetOutflow(false));
    } else {
      fs.add(new PhaseFieldSetup(false));
    }
    // The property named by prop is compared with LaminarOutflow; only that value adds the
    // boundary hook, tagged with this feature's tag.
    if (feat.getString(prop).equals(
        Res.LaminarOutflow.name())) {
      fs.add(new InletOutletBoundary(false, feat.tag()));
    }
  }

  @Override
  protected void addOutflowVariables(PhysicsFeature feat, AppContext ct,
      String prop, Vector<PhysicsHook> fs) {
    // Same test as in addOutflowConstraints, so the model hooks and physics hooks get matching
    // InletOutletBoundary entries.
    if (feat.getString(prop).equals(
        Res.LaminarOutflow.name())) {
      fs.add(new InletOutletBoundary(false, feat.tag()));
    }
  }

  @Override
  protected void addDefaultConstraint(Vector<ModelHook> fs) {
    // The overriding method adds only a TwoPhaseTurbulenceSource.
    fs.add(new TwoPhaseTurbulenceSource());
  }

  @Override
  protected void addPressureTerm(Vector<ModelHook> fs) {
    fs.add(new LevelSetFlowFormulation());
  }
}
