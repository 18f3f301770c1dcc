/*
 * Registers an application property with three on/off switches: IsotropicDiffusion_cpmt,
 * IsotropicDiffusion_dpmt and IsotropicDiffusion_dpt. Each switch is paired with a numeric
 * variable (delidcpmt, deliddpmt, deliddpt) that is declared as a choice of that switch. The
 * property contributes no model or physics hooks. All its effect comes from the builder callbacks
 * below, which declare the dependencies, defaults and parameter specs the property exposes.
 */
package com.zentaria.transport.features.stabilization;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplPropertyImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.transport.util.TransportDB;

public class InconsistentStabilizationFeature
  extends ApplPropertyImpl implements FeatureHook {
  public InconsistentStabilizationFeature(IApplMode mode) {
    super(TransportDB.Res.InconsistentStabilization
        .name(), TransportDB.Res.InconsistentStabilization
        .descr(), mode);
  }

  public ModelHook[] getModelHooks(PhysicsProp prop, AppContext context) {
    // Returns an empty array rather than null, because the property adds no model hooks.
    return new ModelHook[0];
  }

  public PhysicsHook[] getPhysicsHooks(PhysicsProp prop, AppContext context) {
    return new PhysicsHook[0];
  }

  protected FeatureHook[] getFeatureHooks() {
    // The object itself is the only feature hook, so the builder callbacks in this class are the
    // ones run for the property.
    return new FeatureHook[] { this };
  }


  public void defineDependencies(PropertyBuilder builder, AppContext context) {
    // Each variable is tied to its own switch with the value "1", so delidcpmt depends on
    // IsotropicDiffusion_cpmt being "1", and likewise for the other two pairs, which are
    // independent of each other.
    builder.declareChoice(TransportDB.Var.delidcpmt
        .name(), TransportDB.Res.IsotropicDiffusion_cpmt
        .name(), new String[] { "1" }, false);


    builder.declareChoice(TransportDB.Var.deliddpmt
        .name(), TransportDB.Res.IsotropicDiffusion_dpmt
        .name(), new String[] { "1" }, false);


    builder.declareChoice(TransportDB.Var.deliddpt
        .name(), TransportDB.Res.IsotropicDiffusion_dpt
        .name(), new String[] { "1" }, false);
  }

  public void setDefaults(PropertyBuilder builder, AppContext context) {
    // The switches default to "0", so with the defaults none of the three choices is selected.
    // Each variable still carries the default 0.25 for when its switch is set to "1".
    builder.setDefault(TransportDB.Res.IsotropicDiffusion_cpmt.name(), "0");

    builder.setDefault(TransportDB.Res.IsotropicDiffusion_dpmt.name(), "0");

    builder.setDefault(TransportDB.Res.IsotropicDiffusion_dpt.name(), "0");


    builder.setDefault(TransportDB.Var.delidcpmt.name(), "0.25");

    builder.setDefault(TransportDB.Var.deliddpmt.name(), "0.25");

    builder.setDefault(TransportDB.Var.deliddpt.name(), "0.25");
  }


  public void defineGroups(PropertyBuilder builder, AppContext context) {}

  public void defineParameters(PropertyBuilder builder, AppContext context) {
    // Each switch gets a BooleanSpec, which fits the "0"/"1" values used in the defaults and
    // choice declarations, and is followed by the variable it controls.
    builder.setSpec(TransportDB.Res.IsotropicDiffusion_cpmt
        .name(), new BooleanSpec(TransportDB.Res.IsotropicDiffusion_cpmt
          .descr()));
    builder.addVariable(TransportDB.Var.delidcpmt);
    builder.setSpec(TransportDB.Res.IsotropicDiffusion_dpmt
        .name(), new BooleanSpec(TransportDB.Res.IsotropicDiffusion_dpmt
          .descr()));
    builder.addVariable(TransportDB.Var.deliddpmt);
    builder.setSpec(TransportDB.Res.IsotropicDiffusion_dpt
        .name(), new BooleanSpec(TransportDB.Res.IsotropicDiffusion_dpt
          .descr()));
    builder.addVariable(TransportDB.Var.deliddpt);
  }


  public void defineOptions(PropertyBuilder builder, AppContext context) {}
}
