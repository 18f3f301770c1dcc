/*
 * Builds the Spalart-Allmaras transport of the turbulent kinematic viscosity on the physics
 * feature's selection. defineVariables turns the model constants, the velocity gradient and the
 * wall distance Dw into the named variables l_w, cw1, fv1, fv2, S_SA, Stilde, rSA, gSA, fw, muT
 * and nutildeinit. defineEquations reads l_w, cw1, fw and Stilde back by name, so it relies on
 * those definitions. Both methods skip all work when the turbulent viscosity or velocity field is
 * missing.
 */
package com.zentaria.transport.flow.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

/**
 * The Spalart-Allmaras equation for the undamped turbulent kinematic viscosity on the fluid domain. The wall distance
 * comes from boundary/LengthScale; boundary/SpalartAllmarasModel holds the wall and inlet condition.
 */
public class SpalartAllmarasModel
  implements ModelHook, PhysicsHook
{
  public void defineEquations(Appl2Model m, AppContext context, PhysicsFeature pf)
  {
    LocalSelection ls = pf.selection();
    SpaceDim sd = context.getSDim(m.getFrame());
    VariableRef nutref = m.getField(PhysicalQuantityID.TURBULENTKINEMATICVISCOSITY, new String[0]);
    VariableRef uref = m.getField(PhysicalQuantityID.VELOCITY, new String[0]);
    // Without both fields, no equation is added.
    if ((nutref == null) || (uref == null)) {
      return;
    }
    Expression nu = m.getVariable(TransportDB.Var.nu);
    Expression cb1 = m.getVariable(TransportDB.Var.cb1);
    Expression cb2 = m.getVariable(TransportDB.Var.cb2);
    Expression cw1 = m.getVariable(TransportDB.Var.cw1);
    Expression sigmanu = m.getVariable(TransportDB.Var.sigmanu);
    Expression fw = m.getVariable(TransportDB.Var.fw);
    Expression Stilde = m.getVariable(TransportDB.Var.Stilde);
    Expression l_w = m.getVariable(TransportDB.Var.l_w);

    Expression gradnut = nutref.grad(sd);
    // (1/sigmanu) div((nu + nutilde) grad nutilde)
    Expression eq = nutref.test().grad(sd).dot(nu.plus(nutref).times(gradnut).divide(sigmanu)).negate();
    // The time derivative is subtracted only in a transient analysis.
    if (m.hasAnalysis(new AnalysisID[] { ComAnalysisID.Transient })) {
      eq = eq.minus(nutref.timeDerivative(sd).times(nutref.test()));
    }
    // Convection by the velocity field, u . grad(nutilde), is subtracted.
    eq = eq.minus(uref.dot(gradnut).times(nutref.test()));

    // production, destruction and the cb2 term
    Expression source = cb1.times(Stilde).times(nutref);
    // Destruction is cw1 fw (nutilde/l_w)^2.
    source = source.minus(cw1.times(fw).times(nutref.divide(l_w).pow("2")));
    source = source.plus(cb2.divide(sigmanu).times(gradnut.dot(gradnut)));
    eq = eq.plus(source.times(nutref.test()));

    // The equation is converted to weak form for the maximum space dimension.
    m.addWeak(eq.toWeak(sd, context.getSDimMax()), ls, new boolean[0]);
  }

  public void finish(Appl2Model m, AppContext context, PhysicsFeature pf)
  {
  }

  public void defineVariables(Appl2Model m, AppContext context, PhysicsFeature pf)
  {
    LocalSelection ls = pf.selection();
    SpaceDim sd = context.getSDim(m.getFrame());
    VariableRef nutref = m.getField(PhysicalQuantityID.TURBULENTKINEMATICVISCOSITY, new String[0]);
    VariableRef uref = m.getField(PhysicalQuantityID.VELOCITY, new String[0]);
    // The same guard as in defineEquations, so the variables are defined exactly when the equation
    // is.
    if ((nutref == null) || (uref == null)) {
      return;
    }
    Expression rho = m.getVariable(TransportDB.Var.rho);
    Expression nu = m.getVariable(TransportDB.Var.nu);
    Expression cb1 = m.getVariable(TransportDB.Var.cb1);
    Expression cb2 = m.getVariable(TransportDB.Var.cb2);
    Expression cv1 = m.getVariable(TransportDB.Var.cv1);
    Expression cw2 = m.getVariable(TransportDB.Var.cw2);
    Expression cw3 = m.getVariable(TransportDB.Var.cw3);
    Expression sigmanu = m.getVariable(TransportDB.Var.sigmanu);
    Expression kappa = m.getVariable(TransportDB.Var.kappavSA);

    // wall distance from the wall distance equation
    Expression Dw = m.getVariable(TransportDB.Var.Dw);
    // l_w is at least sqrt(eps), so the division by l_w and by kl2 below never divides by zero at
    // a wall. OVERWRITE replaces any earlier l_w on this selection.
    Expression l_w = m.defineVariable(TransportDB.Var.l_w, ExprUtil.call("max", new Expression[] { Dw, new Expression("eps").apply("sqrt") }), ls, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.OVERWRITE });

    // cw1 = cb1/kappa^2 + (1 + cb2)/sigmanu
    Expression cw1 = cb1.divide(kappa.pow("2")).plus(new Expression("1").plus(cb2).divide(sigmanu));
    m.defineVariable(TransportDB.Var.cw1, cw1, ls, new Appl2Model.VarAssign[0]);

    // Negative nutilde is clipped to zero, so chi, fv1 and muT stay non-negative.
    Expression nut = ExprUtil.call("max", new Expression[] { nutref, new Expression("0") });
    Expression chi = nut.divide(nu);
    // At the initial value nutilde = 3 nu, chi = 3 and fv1 = 27/(27 + cv1^3).
    Expression fv1 = m.defineVariable(TransportDB.Var.fv1, chi.pow("3").divide(chi.pow("3").plus(cv1.pow("3"))), ls, new Appl2Model.VarAssign[0]);
    Expression fv2 = m.defineVariable(TransportDB.Var.fv2, new Expression("1").minus(chi.divide(new Expression("1").plus(chi.times(fv1)))), ls, new Appl2Model.VarAssign[0]);

    // vorticity magnitude sqrt(2 Omega:Omega), Omega = (grad u - grad u^T)/2
    Expression gradu = uref.grad(sd);
    Expression omega = gradu.minus(gradu.transpose()).divideBy("2");
    Expression S = m.defineVariable(TransportDB.Var.S_SA, omega.doubleDot(omega).scale("2").apply("sqrt"), ls, new Appl2Model.VarAssign[0]);
    Expression kl2 = kappa.pow("2").times(l_w.pow("2"));
    // Stilde is kept at eps or above, so the division in r stays finite.
    Expression Stilde = ExprUtil.call("max", new Expression[] { S.plus(nut.divide(kl2).times(fv2)), new Expression("eps") });
    Stilde = m.defineVariable(TransportDB.Var.Stilde, Stilde, ls, new Appl2Model.VarAssign[0]);

    // r is capped at 10. At r = 1, g = 1 + cw2(1 - 1) = 1, and fw = 1 * ((1 + cw3^6)/(1 +
    // cw3^6))^(1/6) = 1.
    Expression r = ExprUtil.call("min", new Expression[] { nut.divide(Stilde.times(kl2)), new Expression("10") });
    r = m.defineVariable(TransportDB.Var.rSA, r, ls, new Appl2Model.VarAssign[0]);
    Expression g = m.defineVariable(TransportDB.Var.gSA, r.plus(cw2.times(r.pow("6").minus(r))), ls, new Appl2Model.VarAssign[0]);
    Expression cw36 = cw3.pow("6");
    // fw = g ((1 + cw3^6)/(g^6 + cw3^6))^(1/6).
    Expression fw = g.times(new Expression("1").plus(cw36).divide(g.pow("6").plus(cw36)).pow("1/6"));
    m.defineVariable(TransportDB.Var.fw, fw, ls, new Appl2Model.VarAssign[0]);

    // muT = rho nutilde fv1
    m.defineVariable(TransportDB.Var.muT, rho.times(nut).times(fv1).apply("nojac"), ls, new Appl2Model.VarAssign[0]);

    // initial value as the boundary default of boundary/SpalartAllmarasModel: 3 nu
    m.defineVariable(TransportDB.Var.nutildeinit, nu.scale("3"), ls, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.noPlot });
  }
}
