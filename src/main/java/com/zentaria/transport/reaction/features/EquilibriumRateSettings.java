/*
 * Declares the reaction-type settings for a physics feature. It registers the variables rType, Ef
 * and Er, and offers rev, irrev and equil as the choices for rType, with rev as the default. It
 * also ties Keq0, Keq and setKeq0 to particular rType values through activation rules on the
 * PropertyBuilder.
 */
package com.zentaria.transport.reaction.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.transport.util.RelDB;

/**
 * Defines custom links for variables
 */
public class EquilibriumRateSettings implements FeatureHook {
  public EquilibriumRateSettings() {
  }

  public void defineDependencies(PropertyBuilder in, AppContext ac) {
    // Keq0 is tied to rType taking the value equil.
    in.addActivation(RelDB.Var.Keq0.name(), RelDB.Var.rType.name(), new String[]{RelDB.Res.equil.name()}, false);
    // A second rule for Keq0 depends on setKeq0 being "1" and carries an extra ParamActivator
    // requiring rType to be rev.
    in.addActivation(RelDB.Var.Keq0.name(), RelDB.Var.setKeq0.name(), new String[]{"1"},
        new ParamActivator[]{new ParamActivator(RelDB.Var.rType.name(), new String[]{RelDB.Res.rev.name()})}, false);
    in.addActivation(RelDB.Var.Keq.name(), RelDB.Var.rType.name(), new String[]{RelDB.Res.equil.name()}, false);
    // setKeq0 is tied to rType being rev, the same rType value that the second Keq0 rule checks.
    in.addActivation(RelDB.Var.setKeq0.name(), RelDB.Var.rType.name(), new String[]{RelDB.Res.rev.name()}, false);
  }

  public void setDefaults(PropertyBuilder in, AppContext ac) {
    // The default rev is one of the three values offered in defineOptions.
    in.setDefault(RelDB.Var.rType.name(), RelDB.Res.rev.name());
  }

  public void defineGroups(PropertyBuilder in, AppContext ac) {
  }

  public void defineParameters(PropertyBuilder in, AppContext ac) {
    in.addVariable(RelDB.Var.rType);
    in.addVariable(RelDB.Var.Ef);
    in.addVariable(RelDB.Var.Er);
  }

  @Override
  public void defineOptions(PropertyBuilder in, AppContext ac) {
    in.setOptions(RelDB.Var.rType.name(), new RelDB.Res[]{RelDB.Res.rev, RelDB.Res.irrev, RelDB.Res.equil});
  }
}
