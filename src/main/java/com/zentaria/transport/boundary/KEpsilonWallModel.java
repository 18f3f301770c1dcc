/*
 * Assembles a k-epsilon turbulence model with wall damping as weak-form equations and derived
 * variables. defineVariables defines quantities such as the turbulent Reynolds number, damping
 * functions, length scale, gammaT, muT, Pk, f_ep, ep_w and the initial k and epsilon values.
 * defineEquations reads these by name to build the transport equations for k and epsilon. Inside
 * wall-tagged domains the epsilon equation contributes nothing and epsilon is replaced by ep_w
 * through ep_global. A pointwise constraint ties epsilon to ep_w across interior boundaries
 * between wall and non-wall domains. Both methods do nothing unless the velocity, k and epsilon
 * fields all exist.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SelectionUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.QuantityVariable;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.applapi.SDimType;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportExpressions;

public class KEpsilonWallModel
  implements ModelHook, PhysicsHook
{
  public void defineEquations(Appl2Model m, AppContext context, PhysicsFeature pf)
  {
    LocalSelection ls = pf.selection();
    SpaceDim sd = context.getSDim(m.getFrame());
    VariableRef kref = m.getField(PhysicalQuantityID.TURBULENTKINETICENERGY, new String[0]);
    VariableRef epref = m.getField(PhysicalQuantityID.TURBULENTDISSIPATIONRATE, new String[0]);
    VariableRef uref = m.getField(PhysicalQuantityID.VELOCITY, new String[0]);


    // If any of the three fields is absent, no equations are added at all, rather than a partial
    // set.
    if ((kref == null) || (epref == null) || (uref == null)) {
      return;
    }

    // The wall tag is used below as a boolean inside expression strings, both bare and wrapped as
    // up(...)/down(...) on interior boundaries.
    String wallTag = TransportExpressions.getWallBoundaryName(m, true);

    // True only when the compressibility property exists and its Compressibility parameter equals
    // Incompressible; the null test keeps the chained lookup from running when the property is
    // missing.
    boolean incompressible = (context.getProp(TransportDB.Res.CompressibilityProperty.name()) != null) && (context.getModelApplProp(TransportDB.Res.CompressibilityProperty.name()).getParamValue(TransportDB.Res.Compressibility.name()).getString().equals(TransportDB.Res.Incompressible.name()));

    Expression mu = m.getVariable(TransportDB.Var.mu);
    Expression rho = m.getVariable(TransportDB.Var.rho);
    Expression muT = m.getVariable(TransportDB.Var.muT);
    Expression sigmak = m.getVariable(TransportDB.Var.lowResigmak);
    Expression sigmaep = m.getVariable(TransportDB.Var.lowResigmaeps);

    Expression Ceps1_t = m.getVariable(TransportDB.Var.lowReCeps1);
    Expression Ceps2_t = m.getVariable(TransportDB.Var.lowReCeps2);

    Expression gammat = m.getVariable(TransportDB.Var.gammaT);
    Expression Pk = m.getVariable(TransportDB.Var.Pk);
    Expression fep = m.getVariable(TransportDB.Var.f_ep);

    // Every term is written as a residual multiplied by a test function, so time derivatives are
    // negated: this is -rho·dk/dt·k_test, and likewise for epsilon.
    Expression k_flux = rho.times(kref.timeDerivative(context.getSDim(m.getFrame()))).negate().times(kref.test());
    Expression eps_flux = rho.times(epref.timeDerivative(context.getSDim(m.getFrame()))).negate().times(epref.test());
    // The diffusivity mu + muT/sigmak multiplies grad k; dotting it with the test-function
    // gradient and negating gives the integrated-by-parts diffusion term.
    Expression k_flux_grad = mu.plus(muT.divide(sigmak)).times(kref.grad(sd));
    k_flux = k_flux.plus(kref.test().grad(sd).dot(k_flux_grad).negate());
    Expression eps_flux_grad = mu.plus(muT.divide(sigmaep)).times(epref.grad(sd));
    eps_flux = eps_flux.plus(epref.test().grad(sd).dot(eps_flux_grad).negate());
    // Convection rho·u·grad(k) is subtracted, matching the sign convention of the time derivative.
    Expression k_eq = k_flux.minus(rho.times(uref.dot(kref.grad(sd))).times(kref.test()));
    Expression eps_eq = eps_flux.minus(rho.times(uref.dot(epref.grad(sd))).times(epref.test()));


    // The k source is production Pk minus a destruction linear in k with rate gammat, so gammat
    // plays the role of a dissipation-to-k ratio.
    Expression k_eq_shear = Pk.minus(rho.times(gammat).times(kref));
    k_eq = k_eq.plus(k_eq_shear.times(kref.test()));

    // The epsilon source is Ceps1·gammat·Pk - Ceps2·rho·f_ep·gammat·epsilon, with f_ep damping the
    // destruction part.
    Expression eps_eq_shear = Ceps1_t.times(gammat).times(Pk);
    eps_eq_shear = eps_eq_shear.minus(Ceps2_t.times(rho).times(fep).times(gammat).times(epref));
    eps_eq = eps_eq.plus(eps_eq_shear.times(epref.test()));

    if (!incompressible)
    {
      // For compressible flow, limiter = (2/3)·rho·div(u); k loses limiter·k and epsilon loses
      // Ceps1·limiter·epsilon.
      Expression limiter = new Expression(rho.scale("2/3").times(uref.div(sd)));

      k_eq = k_eq.minus(limiter.times(kref).times(kref.test()));

      Expression eps_eq_limiter = Ceps1_t.times(limiter).times(epref);
      eps_eq = eps_eq.minus(eps_eq_limiter.times(epref.test()));
    }
    // In wall-tagged domains the epsilon equation is replaced by 0, because epsilon there is taken
    // from ep_w; the k equation has no such switch and applies everywhere.
    Expression constraint = ExprUtil.call("if", new Expression[] { new Expression(wallTag), 
      new Expression("0"), 
      eps_eq });

    m.addWeak(constraint.toWeak(sd, context.getSDimMax()), ls, new boolean[0]);

    Expression constraint_k = k_eq.toWeak(sd, context.getSDimMax());
    m.addWeak(constraint_k, ls, new boolean[0]);

    // The interface constraint is added only for stationary or transient analyses.
    if (m.hasAnalysis(new AnalysisID[] { ComAnalysisID.Stationary, ComAnalysisID.Transient }))
    {
      // On interior boundaries between wall and non-wall domains, the dissipation rate
      // on the non-wall side is constrained to the wall value of the other side
      Expression ep_w = m.getVariable(TransportDB.Var.ep_w);
      // cwt is true when both sides of an interior boundary share the same wall status, in which
      // case the constraint below is 0.
      Expression cwt = new Expression("((up(" + wallTag + ") && down(" + wallTag + ")) || " + 
        "(up(!" + wallTag + ") && down(!" + wallTag + ")))");

      // Otherwise the residual is ep_w on the wall side minus epsilon on the other side, e.g. with
      // the wall on the up side: ep_w(up) - epsilon(down).
      Expression term = ExprUtil.call("if", new Expression[] { cwt, new Expression("0"), 
        ExprUtil.call("if", new Expression[] { new Expression("up(" + wallTag + ")"), 
        epref.apply("down").negate().plus(ep_w.apply("up")), 
        epref.apply("up").negate().plus(ep_w.apply("down")) }) });

      // The constraint's test term is the negated epsilon test function on the non-wall side, the
      // same side and sign as epsilon in term.
      Expression Du = ExprUtil.call("if", new Expression[] { cwt, new Expression("0"), 
        ExprUtil.call("if", new Expression[] { new Expression("up(" + wallTag + ")"), 
        epref.apply("down").negate().test(), epref.apply("up").negate().test() }) });

      String epname = PhysicalQuantityNames.getFieldNames(context, PhysicalQuantityID.TURBULENTDISSIPATIONRATE)[0];
      // The constraint is named from the model scope followed by the first field name of epsilon.
      String cref = "" + m.getScope() + epname;
      Selection epcon_select = SelectionUtil.copy(pf.selection());
      // The constraint acts only on mesh-interior boundaries (dimension one below the space) that
      // touch the domains of this feature's selection.
      epcon_select.geom(m.getGeomTag(), context.getNSDims(), context.getNSDims() - 1, new String[] { "meshinterior" })
        .set(pf.selection().entities(context.getNSDims()));

      m.addConstraint(term, Du, epcon_select, VariableInfo.constraint(cref, pf));
    }
  }

  public void finish(Appl2Model m, AppContext context, PhysicsFeature pf)
  {
  }

  public void defineVariables(Appl2Model m, AppContext context, PhysicsFeature pf)
  {
    LocalSelection ls = pf.selection();
    SpaceDim sd = context.getSDim(m.getFrame());

    // Same incompressibility test as in defineEquations.
    boolean incompressible = (context.getProp(TransportDB.Res.CompressibilityProperty.name()) != null) && (context.getModelApplProp(TransportDB.Res.CompressibilityProperty.name()).getParamValue(TransportDB.Res.Compressibility.name()).getString().equals(TransportDB.Res.Incompressible.name()));

    // Swirl is on only when the SwirlFlow property exists and its parameter is the string "1".
    boolean tswirl = (context.getProp(TransportDB.Res.SwirlFlow.name()) != null) && (context.getModelApplProp(TransportDB.Res.SwirlFlow.name()).getParamValue(TransportDB.Res.SwirlFlow.name()).getString().equals("1"));

    String wallTag = TransportExpressions.getWallBoundaryName(m, true);

    VariableRef uref = m.getField(PhysicalQuantityID.VELOCITY, new String[0]);
    VariableRef kref = m.getField(PhysicalQuantityID.TURBULENTKINETICENERGY, new String[0]);
    VariableRef epref = m.getField(PhysicalQuantityID.TURBULENTDISSIPATIONRATE, new String[0]);
    if ((uref != null) && (kref != null) && (epref != null))
    {
      Expression ep_w = m.getVariable(TransportDB.Var.ep_w);
      // ep_global is ep_w inside wall domains and the solved epsilon elsewhere; the variables
      // below use it rather than epsilon directly.
      Expression ep_w_loc = ExprUtil.call("if", new Expression[] { new Expression(wallTag), ep_w, epref });
      Expression ep_adj = m.defineVariable(TransportDB.Var.ep_global, ep_w_loc, ls, new Appl2Model.VarAssign[0]);

      Expression rho = m.getVariable(TransportDB.Var.rho);
      Expression mu = m.getVariable(TransportDB.Var.mu);

      Expression gradu = uref.grad(sd);
      Expression Cmu = m.getVariable(TransportDB.Var.C_mu);
      // k and epsilon are clamped: the floors at 0 stop negative values, and the floors at
      // sqrt(eps) keep divisors away from zero.
      Expression cor_k = ExprUtil.call("max", new Expression[] { kref, 
        new Expression("0") });
      Expression cor_k_b = ExprUtil.call("max", new Expression[] { kref, 
        new Expression("eps").apply("sqrt") });
      Expression cor_eps = ExprUtil.call("max", new Expression[] { ep_adj, 
        new Expression("eps").apply("sqrt") });
      Expression cor_eps2 = ExprUtil.call("max", new Expression[] { ep_adj, 
        new Expression("0") });
      // Re_t = rho·k²/(mu·epsilon), with k floored at 0 and epsilon floored at sqrt(eps).
      Expression Ret_exp = cor_k.pow("2").times(rho).divide(mu).divide(cor_eps);
      Expression Ret = m.defineVariable(TransportDB.Var.Re_t, Ret_exp, ls, new Appl2Model.VarAssign[0]);
      Expression l_w = m.getVariable(TransportDB.Var.Dw);
      // The wall distance Dw is floored at sqrt(eps) and overwrites l_w, because it is later
      // squared in a divisor.
      Expression cor_Dw = ExprUtil.call("max", new Expression[] { l_w, 
        new Expression("eps").apply("sqrt") });
      l_w = m.defineVariable(TransportDB.Var.l_w, cor_Dw, ls, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.OVERWRITE });

      // lsupstar = (mu·epsilon/rho)^0.25 · l_w · rho/mu, a wall distance scaled by viscous units.
      Expression lsupstar_den = mu.times(cor_eps2).divide(rho).pow("0.25").times(l_w).times(rho).divide(mu);
      Expression lsupstar = m.defineVariable(TransportDB.Var.lsupstar, lsupstar_den, ls, new Appl2Model.VarAssign[0]);

      // Inside wall domains ep_w = 2·(mu/rho)·k/l_w², with k floored at sqrt(eps); it is 0
      // elsewhere. nojac keeps the viscosity-distance factor out of the Jacobian.
      Expression ep_w_exp = mu.divide(rho).divide(l_w.pow("2")).apply("nojac").scale("2").times(cor_k_b);
      ep_w_exp = ExprUtil.call("if", new Expression[] { new Expression(wallTag), ep_w_exp, 
        new Expression("0") });
      m.defineVariable(TransportDB.Var.ep_w, ep_w_exp, ls, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.OVERWRITE });


      // f_mu_k32 = (1 - exp(-lsupstar/14))² · (k^1.5 + 5·(epsilon·mu/rho)^0.75 ·
      // exp(-(Re_t/200)²)).
      Expression f_mu_k32_exp = (new Expression("1")).minus(ExprUtil.call("exp", new Expression[] { lsupstar.divideBy("14").negate() })).pow("2");
      Expression fmu_1 = cor_k.pow("1.5");
      Expression fmu_2 = cor_eps2.times(mu).divide(rho).pow("0.75").scale("5");
      Expression fmu_3 = ExprUtil.call("exp", new Expression[] { Ret.divideBy("200").pow("2").negate() });
      f_mu_k32_exp = f_mu_k32_exp.times(fmu_1.plus(fmu_2.times(fmu_3)));

      Expression f_mu_k32 = m.defineVariable(TransportDB.Var.f_mu_k32, f_mu_k32_exp, ls, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.OVERWRITE });

      // st2 is the symmetric strain-rate tensor; for compressible flow its trace part (1/3)·div(u)
      // times the identity is removed.
      Expression st2 = gradu.plus(gradu.transpose()).divideBy("2");

      if (!incompressible) {
        Expression wall = ExprUtil.identity(3, new SpaceDim[] { context.getSDim(m.getFrame()) });
        st2 = st2.minus(uref.div(sd).scale("1/3").times(wall));
      }

      // The strain magnitude sqrt(max(S:S, eps)) stays positive because it is a divisor below.
      Expression st22 = ExprUtil.call("max", new Expression[] { st2.doubleDot(st2), 
        new Expression("eps") }).apply("sqrt");
      Expression st = st22;

      Expression lsubstar;
      Expression lsub1;
      // In 2D without swirl the second bound is sqrt(2k)/(3S), otherwise it is sqrt(k/6)/S; for
      // k=6 and S=1 that gives sqrt(12)/3≈1.155 versus 1.
      if ((sd.getType() != SDimType.THREED) && (!tswirl))
      {
        lsub1 = ExprUtil.call("min", new Expression[] { Cmu.times(f_mu_k32).divide(cor_eps), 
          cor_k.scale("2").apply("sqrt").divide(st).divideBy("3") });
      }
      else {
        lsub1 = ExprUtil.call("min", new Expression[] { Cmu.times(f_mu_k32).divide(cor_eps), 
          cor_k.divideBy("6").apply("sqrt").divide(st) });
      }
      // The length scale is further capped at twice the wall distance and kept out of the
      // Jacobian.
      lsubstar = ExprUtil.call("min", new Expression[] { lsub1, l_w.scale("2") });

      lsubstar = lsubstar.apply("nojac");

      lsubstar = m.defineVariable(TransportDB.Var.lsubstar, lsubstar, ls, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.OVERWRITE });
      // gammat_arg1_f = C_mu·rho/max(rho·lsubstar·sqrt(k), 0.5·mu) · (1 - exp(-lsupstar/14))²; the
      // 0.5·mu floor bounds the denominator away from zero.
      Expression gammat_arg1_m = rho.divide(ExprUtil.call("max", new Expression[] { 
        rho.times(lsubstar.times(cor_k.apply("sqrt"))), mu.scale("0.5") }));
      Expression gammat_arg1_p1 = gammat_arg1_m.times(Cmu);
      Expression gammat_p1 = new Expression("1").minus(ExprUtil.call("exp", new Expression[] { lsupstar.divideBy("14").negate() }));
      Expression gammat_p2 = gammat_p1.pow("2");
      Expression gammat_arg1_f = gammat_arg1_p1.times(gammat_p2);
      Expression gammat_arg2_m = gammat_arg1_f.scale("5");
      Expression gammat_arg2_p1 = mu.divide(rho);
      // a = (5·arg1_f·mu/rho)^0.75 · epsilon^0.25 · exp(-(Re_t/200)²).
      Expression gammat_arg2_f = gammat_arg2_m.times(gammat_arg2_p1).pow("0.75").times(cor_eps2.pow("0.25"));
      Expression gammat_arg2_p2 = ExprUtil.call("exp", new Expression[] { Ret.divideBy("200").pow("2").negate() });
      gammat_arg2_f = gammat_arg2_f.times(gammat_arg2_p2);
      Expression gammat_arg3_m = gammat_arg1_f.times(cor_k);
      // gammat = (a/2 + sqrt(a²/4 + b))² with b = arg1_f·k, so sqrt(gammat) is the positive root
      // of x² = a·x + b; for a=2 and b=3 that gives x=3 and gammat=9.
      Expression gammat = gammat_arg2_f.scale("0.5").plus(gammat_arg2_f.pow("2").scale("0.25").plus(gammat_arg3_m).apply("sqrt")).pow("2").apply("nojac");

      m.defineVariable(TransportDB.Var.gammaT, gammat, ls, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.OVERWRITE });

      // Turbulent viscosity is rho·lsubstar·sqrt(k), using the clamped k.
      Expression muT = rho.times(lsubstar.times(cor_k.apply("sqrt"))).apply("nojac");

      muT = m.defineVariable(TransportDB.Var.muT, muT, ls, new Appl2Model.VarAssign[0]);

      // Production uses max(muT, 0.1·mu) times grad u : (grad u + grad uᵀ).
      Expression t1R = ExprUtil.call("max", new Expression[] { muT, mu.scale("0.1") });
      Expression Pk = t1R.times(gradu.doubleDot(gradu.plus(gradu.transpose())));

      if (!incompressible)
      {
        // For compressible flow, (2/3)·t1R·(div u)² is subtracted, and the result is then clipped
        // at 0 so that production never becomes negative.
        Expression b = t1R.scale("2/3").times(uref.div(sd).pow("2"));
        Pk = Pk.minus(b);
      }
      Pk = ExprUtil.call("max", new Expression[] { Pk, new Expression("0") });
      Pk = m.defineVariable(TransportDB.Var.Pk, Pk, ls, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.OVERWRITE });

      // f_ep = (1 - exp(-lsupstar/3.1))² · (1 - 0.3·exp(-(Re_t/6.5)²)).
      Expression f_ep_exp = (new Expression("1")).minus(ExprUtil.call("exp", new Expression[] { lsupstar.divideBy("3.1").negate() }));
      f_ep_exp = f_ep_exp.pow("2").times((new Expression("1")).minus((new Expression("0.3")).times(ExprUtil.call("exp", new Expression[] { Ret.divideBy("6.5").pow("2").negate() }))));


      f_ep_exp = f_ep_exp.apply("nojac");
      m.defineVariable(TransportDB.Var.f_ep, f_ep_exp, ls, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.OVERWRITE });


      // Index 0 of the returned pair is used as the initial k and index 1 as the initial epsilon.
      Expression[] init = computeInitialValues(m, context, pf);
      m.defineVariable(TransportDB.Var.kinit, init[0], ls, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.OVERWRITE });
      m.defineVariable(TransportDB.Var.epinit, init[1], ls, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.OVERWRITE });
    }
  }

  // Initial values for k and epsilon from the reference length, with density evaluated at 1 atm
  protected Expression[] computeInitialValues(Appl2Model m, AppContext context, PhysicsFeature pf)
  {
    // k0 holds C_mu and mudiff holds mu; these are only factors, not the returned values.
    Expression k0 = m.getVariable(TransportDB.Var.C_mu);
    Expression rhoMean = m.getVariable(TransportDB.Var.rho);
    Expression mudiff = m.getVariable(TransportDB.Var.mu);
    Expression L0 = m.getVariable(TransportDB.Var.lref);

    VariableDataBase vdb = new QuantityVariable(PhysicalQuantityID.PRESSURE);
    String fname = ApplFeatureUtil.getPrefix(pf) + vdb.name();
    // Density is evaluated with the pressure variable (feature prefix plus pressure name) replaced
    // by 1 atm, giving a fixed reference density.
    Expression rhomtemp = ExprUtil.call("subst", 
      new Expression[] { rhoMean, new Expression(fname), 
      new Expression("1[atm]") });

    Expression[] eps0 = new Expression[2];
    // Transient analyses use k = (mu/(0.1·rho·L))²; otherwise k = (10·mu/(0.1·rho·L))², which is
    // 100 times larger: with mu/(0.1·rho·L) = 0.01 these give 1e-4 and 1e-2.
    if (m.hasAnalysis(new AnalysisID[] { ComAnalysisID.Transient }))
      eps0[0] = mudiff.divide(rhomtemp.times(L0).scale("0.1")).pow("2");
    else {
      eps0[0] = mudiff.scale("10").divide(rhomtemp.times(L0.scale("0.1"))).pow("2");
    }
    // epsilon = C_mu·k^1.5/(0.1·L), using whichever k was chosen above.
    eps0[1] = k0.times(eps0[0].pow("1.5")).divide(L0.scale("0.1"));
    return eps0;
  }
}
