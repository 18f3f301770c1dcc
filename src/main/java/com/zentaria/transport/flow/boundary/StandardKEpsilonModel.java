/*
 * Builds the k-epsilon turbulence model for a physics feature. defineVariables derives the limited
 * mixing length, the turbulent viscosity muT, the ratio gammaT, the production Pk and the initial
 * values kinit and epinit. defineEquations reads those variables back by name and adds the weak k
 * and epsilon equations on the feature's selection, so it depends on what defineVariables has
 * defined. The PropertyBuilder callbacks declare the one user parameter, l_mix_lim. density,
 * viscosity, applySources and computeInitialValues are protected hooks that subclasses can
 * override to change single parts.
 */
package com.zentaria.transport.flow.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.QuantityVariable;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.applapi.SDimType;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.GeomSequence;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

/**
 * The standard k-epsilon equations (Ceps1, Ceps2, sigmak, sigmaeps) on the fluid domain; the wall functions of the
 * wall features close them. boundary/KEpsilonWallModel is the low-Reynolds sibling.
 */
public class StandardKEpsilonModel
  implements ModelHook, PhysicsHook, FeatureHook
{
  public void defineEquations(Appl2Model m, AppContext context, PhysicsFeature pf)
  {
    LocalSelection ls = pf.selection();
    SpaceDim sd = context.getSDim(m.getFrame());
    VariableRef kref = m.getField(PhysicalQuantityID.TURBULENTKINETICENERGY, new String[0]);
    VariableRef epref = m.getField(PhysicalQuantityID.TURBULENTDISSIPATIONRATE, new String[0]);
    VariableRef uref = m.getField(PhysicalQuantityID.VELOCITY, new String[0]);
    // If any of the three fields is missing, no equation is added and the method returns silently.
    if ((kref == null) || (epref == null) || (uref == null)) {
      return;
    }

    Expression mu = viscosity(m, context);
    Expression rho = density(m, context);
    Expression muT = m.getVariable(TransportDB.Var.muT);
    Expression sigmak = m.getVariable(TransportDB.Var.sigmak);
    Expression sigmaep = m.getVariable(TransportDB.Var.sigmaeps);
    Expression Ceps1 = m.getVariable(TransportDB.Var.Ceps1);
    Expression Ceps2 = m.getVariable(TransportDB.Var.Ceps2);
    Expression gammat = m.getVariable(TransportDB.Var.gammaT);
    Expression Pk = m.getVariable(TransportDB.Var.Pk);

    // diffusion and convection
    Expression k_eq = kref.test().grad(sd).dot(mu.plus(muT.divide(sigmak)).times(kref.grad(sd))).negate();
    // The effective diffusivity of each equation is mu + muT/sigma, with sigmak for k and sigmaeps
    // for epsilon; the negated product is the weak diffusion term tested with grad of the test
    // function.
    Expression eps_eq = epref.test().grad(sd).dot(mu.plus(muT.divide(sigmaep)).times(epref.grad(sd))).negate();
    // The rho dk/dt and rho deps/dt terms are added only in a transient analysis; a stationary
    // model has no time term.
    if (m.hasAnalysis(new AnalysisID[] { ComAnalysisID.Transient })) {
      k_eq = k_eq.minus(rho.times(kref.timeDerivative(sd)).times(kref.test()));
      eps_eq = eps_eq.minus(rho.times(epref.timeDerivative(sd)).times(epref.test()));
    }
    // Convection is in non-conservative form, rho u.grad(k), tested with k's own test function,
    // and likewise for epsilon.
    k_eq = k_eq.minus(rho.times(uref.dot(kref.grad(sd))).times(kref.test()));
    eps_eq = eps_eq.minus(rho.times(uref.dot(epref.grad(sd))).times(epref.test()));

    // Only the diffusion, time and convection terms are added here; the sources go through
    // applySources, so an override can change the sources without touching these terms.
    m.addWeak(k_eq.toWeak(sd, context.getSDimMax()), ls, new boolean[0]);
    m.addWeak(eps_eq.toWeak(sd, context.getSDimMax()), ls, new boolean[0]);

    // production and dissipation: Pk - rho eps, (eps/k)(Ceps1 Pk - Ceps2 rho eps)
    Expression k_source = Pk.minus(rho.times(gammat).times(kref)).times(kref.test());
    // gammat is eps/k, so rho gammat k in the k source equals rho eps, and Ceps1 gammat Pk - Ceps2
    // rho gammat eps is the epsilon source.
    Expression eps_source = Ceps1.times(gammat).times(Pk).minus(Ceps2.times(rho).times(gammat).times(epref)).times(epref.test());
    if (isCompressible(context))
    {
      // Compressible case: dilatation = (2/3) rho div(u). It is subtracted times k from the k
      // source and times Ceps1 eps from the epsilon source.
      Expression dilatation = rho.scale("2/3").times(uref.div(sd));
      k_source = k_source.minus(dilatation.times(kref).times(kref.test()));
      eps_source = eps_source.minus(Ceps1.times(dilatation).times(epref).times(epref.test()));
    }
    applySources(m, context, pf, k_source, eps_source);
  }

  // Adds the source terms of the k and epsilon equations; subclasses add their own sources to them.
  protected void applySources(Appl2Model m, AppContext context, PhysicsFeature pf, Expression kSource, Expression epsSource)
  {
    SpaceDim sd = context.getSDim(m.getFrame());
    // Both sources use the feature's own selection, the same one that the transport terms in
    // defineEquations use.
    m.addWeak(kSource.toWeak(sd, context.getSDimMax()), pf.selection(), new boolean[0]);
    m.addWeak(epsSource.toWeak(sd, context.getSDimMax()), pf.selection(), new boolean[0]);
  }

  /**
   * Density hook. computeInitialValues substitutes the pressure in this expression, so an override
   * should still refer to the feature's pressure if it depends on pressure.
   */
  protected Expression density(Appl2Model m, AppContext context)
  {
    return m.getVariable(TransportDB.Var.rho);
  }

  /**
   * Viscosity hook, used in the effective diffusivity and in the lower bound 0.1 mu on the
   * viscosity in Pk.
   */
  protected Expression viscosity(Appl2Model m, AppContext context)
  {
    return m.getVariable(TransportDB.Var.mu);
  }

  public void finish(Appl2Model m, AppContext context, PhysicsFeature pf)
  {
  }

  public void defineVariables(Appl2Model m, AppContext context, PhysicsFeature pf)
  {
    LocalSelection ls = pf.selection();
    SpaceDim sd = context.getSDim(m.getFrame());
    boolean compressible = isCompressible(context);
    // Swirl is on only when the SwirlFlow property exists and its parameter value is the string
    // "1". It selects the 3D form of the realizability limit below.
    boolean tswirl = (context.getProp(TransportDB.Res.SwirlFlow.name()) != null) && (context.getModelApplProp(TransportDB.Res.SwirlFlow.name()).getParamValue(TransportDB.Res.SwirlFlow.name()).getString().equals("1"));

    VariableRef uref = m.getField(PhysicalQuantityID.VELOCITY, new String[0]);
    VariableRef kref = m.getField(PhysicalQuantityID.TURBULENTKINETICENERGY, new String[0]);
    VariableRef epref = m.getField(PhysicalQuantityID.TURBULENTDISSIPATIONRATE, new String[0]);
    // With a field missing, no variable is defined, and defineEquations returns early for the same
    // check.
    if ((uref == null) || (kref == null) || (epref == null)) {
      return;
    }
    Expression rho = density(m, context);
    Expression mu = viscosity(m, context);
    Expression Cmu = m.getVariable(TransportDB.Var.C_mu);

    Expression l_mix_lim;
    if (!pf.isActive(TransportDB.Var.l_mix_lim.name())) {
      // default limit: smallest extent of the geometry's bounding box
      GeomSequence geom = m.getModel().geom(ls.geom());
      // The box holds a min/max pair per axis. For example {0, 2, 0, 0.5} gives extents 2 and 0.5,
      // so mim = 0.5 before scaling. An empty array leaves mim at Double.MAX_VALUE.
      double[] bb = geom.getBoundingBox();
      double mim = Double.MAX_VALUE;
      for (int i = 0; i < bb.length; i += 2) {
        mim = Math.min(mim, bb[i + 1] - bb[i]);
      }
      mim *= geom.geomScaleFactor();
      // The number becomes a literal expression through string concatenation, so 0.5 is written as
      // "0.5".
      l_mix_lim = m.defineVariable(TransportDB.Var.l_mix_lim, new Expression("" + mim), ls, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.noPlot });
    } else {
      // When the parameter is active, the user's value (default "1") becomes the variable, and it
      // is not plotted.
      l_mix_lim = m.defineParamVariable(TransportDB.Var.l_mix_lim.name(), pf, m.newVariableInfo().doPlot(false));
    }

    // cor_k clips k at zero for the square root and the powers. cor_k_b and cor_eps clip at
    // sqrt(eps), so the divisors of gammaT and of the mixing-length ratio are bounded below.
    Expression cor_k = ExprUtil.call("max", new Expression[] { kref, new Expression("0") });
    Expression cor_k_b = ExprUtil.call("max", new Expression[] { kref, new Expression("eps").apply("sqrt") });
    Expression cor_eps = ExprUtil.call("max", new Expression[] { epref, new Expression("eps").apply("sqrt") });

    // realizability limit of the mixing length
    Expression gradu = uref.grad(sd);
    // Strain rate S = (grad u + grad u^T)/2. For compressible flow its trace part, (div u/3) times
    // the identity, is removed.
    Expression st2 = gradu.plus(gradu.transpose()).divideBy("2");
    if (compressible) {
      st2 = st2.minus(uref.div(sd).scale("1/3").times(ExprUtil.identity(3, new SpaceDim[] { sd })));
    }
    // st = sqrt(max(S:S, eps)), floored so that the realizability length never divides by zero
    // strain.
    Expression st = ExprUtil.call("max", new Expression[] { st2.doubleDot(st2), new Expression("eps") }).apply("sqrt");
    Expression lreal;
    // Worked numbers for k = 6 and st = 1: the planar form gives sqrt(2*6)/3 ≈ 1.155, and the 3D
    // or swirl form gives sqrt(6/6) = 1.
    if ((sd.getType() != SDimType.THREED) && (!tswirl)) {
      lreal = cor_k.scale("2").apply("sqrt").divide(st).divideBy("3");
    } else {
      lreal = cor_k.divideBy("6").apply("sqrt").divide(st);
    }
    // The mixing length is the smallest of Cmu k^1.5/eps, the realizability length and l_mix_lim.
    Expression lsub = ExprUtil.call("min", new Expression[] { Cmu.times(cor_k.pow("1.5")).divide(cor_eps), lreal });
    lsub = ExprUtil.call("min", new Expression[] { lsub, l_mix_lim }).apply("nojac");
    Expression lsubstar = m.defineVariable(TransportDB.Var.lsubstar, lsub, ls, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.noPlot });

    // muT = rho Cmu k^2/eps, through the limited mixing length
    Expression muT = m.defineVariable(TransportDB.Var.muT, rho.times(lsubstar.times(cor_k.apply("sqrt"))).apply("nojac"), ls, new Appl2Model.VarAssign[0]);

    // eps/k
    m.defineVariable(TransportDB.Var.gammaT, cor_eps.divide(cor_k_b).apply("nojac"), ls, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.noPlot });

    // t1R floors the viscosity in Pk at a tenth of mu, so production does not vanish where muT is
    // zero, as it is when k = 0.
    Expression t1R = ExprUtil.call("max", new Expression[] { muT, mu.scale("0.1") });
    // Pk = t1R grad(u):(grad u + grad u^T). In compressible flow (2/3) t1R (div u)^2 is
    // subtracted, and the result is clipped at zero.
    Expression Pk = t1R.times(gradu.doubleDot(gradu.plus(gradu.transpose())));
    if (compressible) {
      Pk = Pk.minus(t1R.scale("2/3").times(uref.div(sd).pow("2")));
    }
    Pk = ExprUtil.call("max", new Expression[] { Pk, new Expression("0") }).apply("nojac");
    m.defineVariable(TransportDB.Var.Pk, Pk, ls, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.noPlot });

    // Index 0 holds k's initial value and index 1 epsilon's; an override must return that order
    // and length.
    Expression[] init = computeInitialValues(m, context, pf);
    m.defineVariable(TransportDB.Var.kinit, init[0], ls, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.noPlot });
    m.defineVariable(TransportDB.Var.epinit, init[1], ls, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.noPlot });
  }

  // Initial values for k and epsilon from the mixing length limit, with density evaluated at 1 atm
  protected Expression[] computeInitialValues(Appl2Model m, AppContext context, PhysicsFeature pf)
  {
    Expression Cmu = m.getVariable(TransportDB.Var.C_mu);
    Expression rho = density(m, context);
    Expression mu = viscosity(m, context);
    Expression L0 = m.getVariable(TransportDB.Var.l_mix_lim);

    VariableDataBase vdb = new QuantityVariable(PhysicalQuantityID.PRESSURE);
    String fname = ApplFeatureUtil.getPrefix(pf) + vdb.name();
    // The pressure variable, named with the feature prefix, is replaced by 1 atm in rho, so the
    // initial values do not depend on the solved pressure.
    Expression rhoatm = ExprUtil.call("subst", new Expression[] { rho, new Expression(fname), new Expression("1[atm]") });

    Expression[] init = new Expression[2];
    // With mu = 1e-3, rhoatm = 1 and L0 = 1, the transient branch gives k0 = (1e-3/0.1)^2 = 1e-4,
    // and the stationary branch gives (1e-2/0.1)^2 = 1e-2.
    if (m.hasAnalysis(new AnalysisID[] { ComAnalysisID.Transient })) {
      init[0] = mu.divide(rhoatm.times(L0).scale("0.1")).pow("2");
    } else {
      init[0] = mu.scale("10").divide(rhoatm.times(L0.scale("0.1"))).pow("2");
    }
    // eps0 = Cmu k0^1.5/(0.1 L0). For k0 = 1e-4 and L0 = 1 this is Cmu times 1e-5.
    init[1] = Cmu.times(init[0].pow("1.5")).divide(L0.scale("0.1"));
    return init;
  }

  protected boolean isCompressible(AppContext context)
  {
    // True only when the property exists and its Compressibility value is the name
    // CompressibleMALT03; every other setting counts as incompressible.
    return (context.getProp(TransportDB.Res.CompressibilityProperty.name()) != null) && (context.getModelApplProp(TransportDB.Res.CompressibilityProperty.name()).getParamValue(TransportDB.Res.Compressibility.name()).getString().equals(TransportDB.Res.CompressibleMALT03.name()));
  }

  public void defineParameters(PropertyBuilder propBuilder, AppContext context)
  {
    propBuilder.addParam(TransportDB.Var.l_mix_lim);
  }

  public void setDefaults(PropertyBuilder propBuilder, AppContext context)
  {
    propBuilder.setDefault(TransportDB.Var.l_mix_lim.name(), "1");
  }

  public void defineOptions(PropertyBuilder propBuilder, AppContext context)
  {
  }

  // the user's mixing length limit replaces the geometry's one when the length scale is given manually
  public void defineDependencies(PropertyBuilder propBuilder, AppContext context)
  {
    propBuilder.addDependency(TransportDB.Var.l_mix_lim.name(), TransportDB.Res.LengthScaleSpecification.name(), new String[] { TransportDB.Res.Manual.name() }, false);
  }

  public void defineGroups(PropertyBuilder propBuilder, AppContext context)
  {
  }
}
