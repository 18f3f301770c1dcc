/*
 * Adds the isotropic inconsistent-stabilization diffusion to the Euler-Euler phases when the
 * InconsistentStabilization property exists. defineVariables turns each active tuning entry into a
 * user-defined variable. defineEquations then reads those variables back through getVariable, so
 * it relies on them already being assigned. Each active entry adds one diffusion term. finish does
 * nothing.
 */
package com.zentaria.transport.features.stabilization;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

/**
 * Euler-Euler two-phase flow: the isotropic diffusion of the inconsistent stabilization
 * (InconsistentStabilizationFeature) on the continuous phase momentum (delidcpmt), the dispersed
 * phase momentum (deliddpmt) and the dispersed phase transport (deliddpt), h*delta*|u|*grad(v).grad(test(v)).
 */
public class PhaseCouplingTerms implements ModelHook, PhysicsHook {

  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
    PhysicsProp prop = context.getModelApplProp(TransportDB.Res.InconsistentStabilization.name());
    // Without the stabilization property, no tuning variable is assigned.
    if (prop == null)
      return;
    LocalSelection sel = context.getModelApplMode().selection();
    TransportDB.Var[] tuning = { TransportDB.Var.delidcpmt, TransportDB.Var.deliddpmt, TransportDB.Var.deliddpt };
    for (TransportDB.Var var : tuning) {
      // Only active entries are assigned, and each takes the user's expression string unchanged.
      if (prop.isActive(var.name()))
        model.assignVariable(var, new Expression(prop.getString(var.name())), sel, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.USER_DEFINED });
    }
  }

  public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
    PhysicsProp prop = context.getModelApplProp(TransportDB.Res.InconsistentStabilization.name());
    VariableRef uc = model.getQuantity(PhysicalQuantityID.VELOCITY, new String[0]);
    VariableRef ud = model.getQuantity(PhysicalQuantityID.VELOCITY, new String[] { "d" });
    VariableRef phid = model.getQuantity(PhysicalQuantityID.DISPERSEDPHASEVOLUMEFRACTION, new String[0]);
    // If any of the three fields or the property is missing, no stabilization term is added.
    if (prop == null || uc == null || ud == null || phid == null)
      return;
    SpaceDim sd = context.getSDim(model.getGeometry());
    LocalSelection sel = context.getModelApplMode().selection();
    if (prop.isActive(TransportDB.Var.delidcpmt.name()))
      addDiffusion(model, context, uc, uc, model.getVariable(TransportDB.Var.delidcpmt), sd, sel);
    if (prop.isActive(TransportDB.Var.deliddpmt.name()))
      addDiffusion(model, context, ud, ud, model.getVariable(TransportDB.Var.deliddpmt), sd, sel);
    // The dispersed volume fraction is smoothed with the dispersed-phase speed, not with its own
    // gradient.
    if (prop.isActive(TransportDB.Var.deliddpt.name()))
      addDiffusion(model, context, phid, ud, model.getVariable(TransportDB.Var.deliddpt), sd, sel);
  }

  public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {
  }

  // h*delta*|velocity|*grad(v):grad(test(v))
  private static void addDiffusion(Appl2Model model, AppContext context, VariableRef v, Expression velocity, Expression delta, SpaceDim sd, LocalSelection sel) {
    // eps keeps the sqrt argument above zero when the velocity is zero. For u = (3, 4), the speed
    // is about 5.
    Expression speed = velocity.dot(velocity).plusConstant("eps").apply("sqrt");
    Expression diffusion = new Expression("h").times(delta).times(speed).times(v.grad(sd).doubleDot(v.test().grad(sd)));
    // The negated term is lifted to the model's maximum space dimension before it is added.
    model.addContribution(diffusion.negate().forDimension(sd, context.getSDimMax()), sel, new boolean[0]);
  }
}
