/*
 * Boundary feature that fixes the molecular flux J to zero on its selection. It has no inputs,
 * options, groups or defaults, so all property methods are empty. The equation and finish steps
 * only defer to MolecularFluxFeature, and defineVariables adds the zero flux after the superclass
 * variables.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.MflDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

import java.util.Vector;

/**
 * Implements condition for wall acting as a vacuum to the molecular flux
 * 
 * 
 */
@SuppressWarnings("serial")
public class TotalVacuumFeature extends MolecularFluxFeature {

  public TotalVacuumFeature(AppContext ct) throws FlException {
    super(TransportDB.Res.TotalVacuum.name(), TransportDB.Res.TotalVacuum
        .descr(), TransportDB.Res.TotalVacuum.shortName(), ct);
  }

  /**
   * Returns a one-element array with this feature as its only feature hook.
   */
  @Override
  protected FeatureHook[] getFeatureHooks() {
    Vector<FeatureHook> fs = new Vector<FeatureHook>();
    fs.add(this);
    return fs.toArray(new FeatureHook[fs.size()]);
  }

  /**
   * Returns a one-element array with this feature as its only physics hook.
   */
  @Override
  public PhysicsHook[] getPhysicsHooks(final PhysicsFeature feat,
      final AppContext ct) {
    Vector<PhysicsHook> fs = new Vector<PhysicsHook>();
    fs.add(this);
    return fs.toArray(new PhysicsHook[fs.size()]);
  }

  /**
   * There are no user inputs, so there is nothing to show, hide or default.
   */
  @Override
  public void defineDependencies(PropertyBuilder pb, AppContext ct) {

  }

  @Override
  public void setDefaults(PropertyBuilder pb, AppContext ct) {

  }

  @Override
  public void defineGroups(PropertyBuilder pb, AppContext ct) {

  }

  @Override
  public void defineParameters(PropertyBuilder pb, AppContext ct) {

  }

  @Override
  public void defineOptions(PropertyBuilder pb, AppContext ct) {
  }

  @Override
  public void defineEquations(Appl2Model model, AppContext ct,
      PhysicsFeature feat) {
    super.defineEquations(model, ct, feat);
  }

  @Override
  public void finish(Appl2Model model, AppContext ct,
      PhysicsFeature feat) {
    super.finish(model, ct, feat);
  }

  /**
   * The superclass variables are defined first. J = 0 is then set on the local selection with an
   * empty VarAssign array, so no options such as plotting are given.
   */
  @Override
  public void defineVariables(Appl2Model model, AppContext ct,
      PhysicsFeature feat) {
    super.defineVariables(model, ct, feat);
    // Set flux to zero
    LocalSelection loc = feat.selection();
    model.defineVariable(
        MflDB.Var.J, new Expression("0"), loc,
        new Appl2Model.VarAssign[] {});
  }

}
