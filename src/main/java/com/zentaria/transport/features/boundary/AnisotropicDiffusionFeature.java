/*
 * Defines a property that adds an artificial anisotropic diffusion term for the two-phase phase
 * field and level set models. One object serves as the property itself and as its model hook,
 * physics hook and feature hook. The property is a boolean, off by default, made active only for
 * those two flow models. Its coefficient delsdmt, defaulting to 0.25, is active only when the
 * boolean is on. defineVariables turns delsdmt into a model variable, and defineEquations then
 * uses it to build the term from h, delsdmt, the density magnitude and the velocity.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplPropImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;

import java.util.Vector;

/**
 * Anisotropic diffusion stabilization for the phase field and level set
 * models.
 * 
 */
public class AnisotropicDiffusionFeature extends ApplPropImpl implements ModelHook,
    FeatureHook, PhysicsHook {

  public AnisotropicDiffusionFeature(AppContext ct) {
    super(Res.AnisotropicDiffusion.name(), Res.AnisotropicDiffusion
        .descr(), ct);
  }

  @Override
  public ModelHook[] getModelHooks(PhysicsProp prop, AppContext ct) {
    return new ModelHook[] { this };
  }

  @Override
  public PhysicsHook[] getPhysicsHooks(PhysicsProp prop, AppContext ct) {
    return new PhysicsHook[] { this };
  }

  @Override
  protected FeatureHook[] getFeatureHooks() {
    Vector<FeatureHook> fs = new Vector<FeatureHook>();
    fs.add(this);
    return fs.toArray(new FeatureHook[fs.size()]);
  }

  @Override
  public void defineDependencies(PropertyBuilder pb, AppContext ct) {

    // The AnisotropicDiffusion property becomes active only when MultiphaseFlowModel in the
    // MultiphaseProperty equals one of these two model names.
    pb.activateForPropertyValues(ct, Res.MultiphaseProperty
        .name(), Res.AnisotropicDiffusion.name(),
        Res.MultiphaseFlowModel.name(), new String[] {
            Res.TwoPhaseFlowPhaseField.name(),
            Res.TwoPhaseFlowLevelSet.name() }, false);

    // delsdmt becomes active only when the boolean holds "1", the same string that defineEquations
    // tests.
    pb.activateForValues(Var.delsdmt.name(), Res.AnisotropicDiffusion.name(),
        new String[] { "1" }, false);
  

  }

  @Override
  public void setDefaults(PropertyBuilder pb, AppContext ct) {

    // Defaults are strings: "0" leaves the term off, and delsdmt starts at "0.25".
    pb.setDefault(Res.AnisotropicDiffusion.name(), "0");
        pb.setDefault(Var.delsdmt.name(), "0.25");
  }

  @Override
  public void defineGroups(PropertyBuilder pb, AppContext ct) {
  }

  @Override
  public void defineParameters(PropertyBuilder pb, AppContext ct) {
    pb.defineVariable(Var.delsdmt);
    // Declared as a boolean, but the code below reads it back with getString and compares the
    // result to "1".
    pb.defineProperty(Res.AnisotropicDiffusion.name(), new BooleanSpec(
        Res.AnisotropicDiffusion.descr()));
  }

  @Override
  public void defineOptions(PropertyBuilder pb, AppContext ct) {
  }

  @Override
  public void defineEquations(final Appl2Model model, final AppContext ct,
      final PhysicsFeature feat) {

    // Property of this feature
    PhysicsProp mprop = ct.getModelApplProp(getPropName());
    LocalSelection loc = ct.getModelApplMode().selection();

    SpaceDim sdim = ct.getSDim(model.getGeometryIndex());

    // Only when activated
    if (mprop.getString(Res.AnisotropicDiffusion.name()).equals("1")) {
      // visc holds the velocity quantity variable, fetched with no extra name components; the term
      // uses both its value and its gradient.
      VariableRef visc = model.getQuantityVariable(
          PhysicalQuantityID.VELOCITY, new String[0]);
      // velocity
      Expression u = visc.toExpression(ct.getSDim(model.getGeometryIndex()));
      // Gradient velocity
      Expression gu = visc.gradient().toExpression(ct.getSDim(model.getGeometryIndex()));
      // Density
      Expression rho = model.getVariable(Var.rho);
      Expression delsdmt = model.getVariable(Var.delsdmt);
      // Define artificial diffusion term
      Expression artFlux = new Expression("h").times(delsdmt).times(
          rho.apply("abs")).times(gu.times(visc).dot(gu.testFunction().times(visc))).div(
          visc.norm()).negate().simplify().toSDim(sdim, ct.getSDimMax());
      // Added on the mode's selection, the same selection over which defineVariables assigns
      // delsdmt.
      model.addTerm(artFlux, loc, new boolean[0]);
    }

  }

  @Override
  public void finish(Appl2Model model, AppContext ct,
      PhysicsFeature feat) {
  }

  @Override
  public void defineVariables(Appl2Model model, AppContext ct,
      PhysicsFeature feat) {
    // Uses the activation set up in defineDependencies. The variable is therefore defined exactly
    // when the boolean is "1", the only case in which defineEquations reads it.
    if (ct.getModelApplProp(getPropName()).isActive(
        Var.delsdmt.name())) {
      // The stored string, e.g. "0.25", becomes an expression assigned over the mode's selection.
      model.defineVariable(
          Var.delsdmt,
          new Expression(ct.getModelApplProp(getPropName()).getString(
              Var.delsdmt.name())), ct.getModelApplMode().selection(),
          new Appl2Model.VarAssign[] { Appl2Model.VarAssign.f });
    }
  }

}
