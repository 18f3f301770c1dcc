/*
 * Ties two height deviation variables to the wall and base height sources: defineEquations adds
 * one weak equation per variable, and finish calls the same factory again with its flag set to
 * true.
 */
package com.zentaria.transport.boundary2;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.ReDB;
import com.zentaria.transport.util.TransportVarUtil;

/**
 * Add wall height source variables.
 */
public class WallHeightBoundary implements ModelHook, FeatureHook {

  public void defineEquations(Appl2Model am, AppContext ac, PhysicsFeature pf) {
    // Index 0 is matched to dhbase and index 1 to dhwall. Each weak term is the variable's test
    // function times its difference from its source, which drives the variable toward that source.
    VariableRef hVans[] = TransportVarUtil.createHdevVariables(am, ac, pf, false);
    Expression dhwall = am.getVar(ReDB.Var.dhwall);
    Expression dhbase = am.getVar(ReDB.Var.dhbase);
    am.addWeak(((Expression) hVans[0]).test().times(((Expression) hVans[0]).minus(dhbase)), pf.selection(), true);
    am.addWeak(((Expression) hVans[1]).test().times(((Expression) hVans[1]).minus(dhwall)), pf.selection(), true);
  }

  public void finish(Appl2Model am, AppContext ac, PhysicsFeature pf) {
    TransportVarUtil.createHdevVariables(am, ac, pf, true);
  }

  public void defineDependencies(PropertyBuilder pb, AppContext ac) {
  }

  public void setDefaults(PropertyBuilder pb, AppContext ac) {
  }

  public void defineGroups(PropertyBuilder pb, AppContext ac) {
  }

  public void defineParameters(PropertyBuilder pb, AppContext ac) {
  }

  public void defineOptions(PropertyBuilder pb, AppContext ac) {
  }

  }
