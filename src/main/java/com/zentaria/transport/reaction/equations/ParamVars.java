/*
 * Defines five per-reaction model variables from one reaction feature. Each of af, bf, ef, q and
 * ksf is read as a parameter string and wrapped in an Expression. It is then defined with a token
 * built from the feature's rSequenceNo, and all five share one full-scope VariableInfo copied from
 * the model default.
 */
package com.zentaria.transport.reaction.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.RelDB.Var;

public class ParamVars implements PhysicsHook
{
  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature)
  {
    VariableInfo varInfo = model.defaultVarInfo().copy().useFullScope(true);
    // The token keeps the variables of different reactions apart. For rSequenceNo 3 the token is
    // _3, so every one of the five variables below is defined with _3.
    String token = "_" + feature.getString(Var.rSequenceNo.name());
    
    Expression af = new Expression(feature.getParamValue(Var.af.name()).getString());
    model.defineVar( Var.af, token, af, varInfo);
    
    Expression bf = new Expression(feature.getParamValue(Var.bf.name()).getString());
    model.defineVar( Var.bf, token, bf, varInfo);
    
    Expression ef = new Expression(feature.getParamValue(Var.ef.name()).getString());
    model.defineVar( Var.ef, token, ef, varInfo);
    
    Expression q = new Expression(feature.getParamValue(Var.q.name()).getString());
    model.defineVar( Var.q, token, q, varInfo);
    
    Expression ksf = new Expression(feature.getParamValue(Var.ksf.name()).getString());
    model.defineVar( Var.ksf, token, ksf, varInfo);

  }
}
