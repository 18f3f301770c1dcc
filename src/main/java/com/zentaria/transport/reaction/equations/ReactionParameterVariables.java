/*
 * Registers a reaction feature's entered parameters as model variables, scoped by an underscore
 * plus the reaction sequence number so that each reaction gets its own names. Most values are read
 * from the feature's parameter strings and wrapped as expressions over the model selection. Keq0,
 * kf and kr are instead exposed through featureVariable. All of them share one plot-group
 * template, and only r, H and Q turn plotting on.
 */
package com.zentaria.transport.reaction.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.RelDB;

public class ReactionParameterVariables
  implements PhysicsHook
{
  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature flid)
  {
    // The selection comes from the model rather than from flid, as it does in the other hooks, and
    // every defineVariable call below uses it.
    Selection selection = model.selection();

    // The group key joins the reaction plot-group description and the sequence number with '#', so
    // for reaction 3 every variable lands in the group "<description>#3".
    String group = RelDB.Res.reactionplotgroup.descr() + "#" + 
      flid.getString(RelDB.Var.rSequenceNo.name());
    VariableInfo var = model.variableInfo().group(group).
      doPlot(false).useFullScope(true);

    String scope = '_' + flid.getString(RelDB.Var.rSequenceNo.name());
    Expression Af = new Expression(flid.getParamValue(RelDB.Var.Af.name()).
      getString());
    // Each call passes var.copy() rather than var itself, and the later doPlot(true) settings are
    // chained onto those copies, not onto var.
    model.defineVariable(RelDB.Var.Af, scope, Af, selection, new VariableInfo[] { var

      .copy() });

    Expression Ar = new Expression(flid.getParamValue(RelDB.Var.Ar.name()).
      getString());
    model.defineVariable(RelDB.Var.Ar, scope, Ar, selection, new VariableInfo[] { var

      .copy() });

    Expression nf = new Expression(flid.getParamValue(RelDB.Var.nf.name()).
      getString());
    model.defineVariable(RelDB.Var.nf, scope, nf, selection, new VariableInfo[] { var

      .copy() });

    Expression nr = new Expression(flid.getParamValue(RelDB.Var.nr.name()).
      getString());
    model.defineVariable(RelDB.Var.nr, scope, nr, selection, new VariableInfo[] { var

      .copy() });

    Expression ef = new Expression(flid.getParamValue(RelDB.Var.Ef.name()).
      getString());
    model.defineVariable(RelDB.Var.Ef, scope, ef, selection, new VariableInfo[] { var

      .copy() });

    Expression er = new Expression(flid.getParamValue(RelDB.Var.Er.name()).
      getString());
    model.defineVariable(RelDB.Var.Er, scope, er, selection, new VariableInfo[] { var

      .copy() });

    Expression Keq = new Expression(flid.getParamValue(RelDB.Var.Keq.name()).
      getString());
    model.defineVariable(RelDB.Var.Keq, scope, Keq, selection, new VariableInfo[] { var

      .copy() });

    // These three are not read from parameter strings; featureVariable receives the feature
    // itself, and its returned expression is not kept.
    model.featureVariable(RelDB.Var.Keq0.name(), scope, flid, new VariableInfo[] { var.copy() });

    model.featureVariable(RelDB.Var.kf.name(), scope, flid, new VariableInfo[] { var.copy() });

    model.featureVariable(RelDB.Var.kr.name(), scope, flid, new VariableInfo[] { var.copy() });

    Expression r = new Expression(flid.getParamValue(RelDB.Var.r.name()).
      getString());
    // r re-applies useFullScope(true), which the template already carries.
    model.defineVariable(RelDB.Var.r, scope, r, selection, new VariableInfo[] { var.copy().doPlot(true).useFullScope(true) });

    Expression H = new Expression(flid.getParamValue(RelDB.Var.H.name()).
      getString());
    model.defineVariable(RelDB.Var.H, scope, H, selection, new VariableInfo[] { var

      .copy().doPlot(true) });

    Expression S = new Expression(flid.getParamValue(RelDB.Var.S.name()).
      getString());
    model.defineVariable(RelDB.Var.S, scope, S, selection, new VariableInfo[] { var

      .copy() });

    Expression Q = new Expression(flid.getParamValue(RelDB.Var.Q.name()).
      getString());
    model.defineVariable(RelDB.Var.Q, scope, Q, selection, new VariableInfo[] { var

      .copy().doPlot(true) });

    Expression KeqNum = new Expression(flid.getParamValue(RelDB.Var.KeqNum.name()).
      getString());
    model.defineVariable(RelDB.Var.KeqNum, scope, KeqNum, selection, new VariableInfo[] { var

      .copy() });

    Expression KeqDen = new Expression(flid.getParamValue(RelDB.Var.KeqDen.name()).
      getString());
    model.defineVariable(RelDB.Var.KeqDen, scope, KeqDen, selection, new VariableInfo[] { var

      .copy() });
  }
}
