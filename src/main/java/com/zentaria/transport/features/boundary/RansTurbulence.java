package com.zentaria.transport.features.boundary;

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
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.Frame;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.StabilizationUtil;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.transport.util.TurbModelEnum.RANSModel;

/**
 * Adds stabilization terms for the k-epsilon turbulence equations through two hooks:
 * defineVariables defines named variables, and defineEquations reads some of them back by name
 * (crosswindk, streamlinek, isovisc_keps and others) and adds them as weak terms, so it relies on
 * defineVariables having run first with the same stabilization settings.
 */
public class RansTurbulence implements ModelHook,PhysicsHook
{
  /**
   * Selects the liquid-phase density and viscosity (rhol, mul) instead of rho and mu, and adds the
   * S_k source terms to both residuals.
   */
  boolean liquid;

  /**
   * The no-argument form uses the non-liquid variables rho and mu.
   */
  public RansTurbulence()
  {
    this.liquid = false;
  }
  public RansTurbulence(boolean liquid)
  {
    this.liquid = liquid;
  }

  /**
   * Acts only when the turbulence property reports the keps model. It returns without defining
   * anything if velocity, k or epsilon is missing. Otherwise it builds the strong residuals of the
   * k and epsilon equations and, according to the RANSStabilization settings, defines the
   * isotropic, streamline and crosswind terms.
   */
  public void defineVariables(Appl2Model m, AppContext ctx, PhysicsFeature feat) {
		// Defaults to none, so without a TurbulenceProperty nothing is defined.
		RANSModel ransModel = RANSModel.none;
		if(ctx.hasProp(Res.TurbulenceProperty.name()))
		{
			TurbulenceProperty TProp = (TurbulenceProperty)ctx.getProp(Res.TurbulenceProperty.name());
			ransModel = TProp.getRansModel(ctx);
		}
		if(ransModel == RANSModel.keps)
		{
			//Get the physics variables
			VariableRef kappaRef = m.getQuantity(PhysicalQuantityID.TURBULENTKINETICENERGY);
			VariableRef epsilonRef = m.getQuantity(PhysicalQuantityID.TURBULENTDISSIPATIONRATE);
			VariableRef uRef = m.getQuantity(PhysicalQuantityID.VELOCITY);
			if (kappaRef == null || epsilonRef == null || uRef == null) {
				return;
			}
			// Shared by the stabilization variables below: hidden, not plotted and flagged for
			// encryption.
			VariableInfo varinfo = m.newVarInfo().setHide(true).doPlot(false).setEncrypt(true);

	    // Incompressible flow or low gas concentration: no dilatation term
	    boolean lowconcern  = ctx.getProp(Res.CompressibilityProperty.name())!=null && ctx.getModelApplProp(Res.CompressibilityProperty.name()).getParamValue(Res.Compressibility.name()).getString().equals(Res.Incompressible.name());
	    // lowconcern is true for an incompressible setting or a LowGasConcentration value of "1".
	    // In that case kappaTerm stays zero, which drops every dilatation contribution from the
	    // residuals and coefficients below.
	    lowconcern = lowconcern || (ctx.getProp(Res.LowGasConcentration.name())!=null && ctx.getModelApplProp(Res.LowGasConcentration.name()).getString(Res.LowGasConcentration.name()).equals("1"));
	    // Decides whether the residuals get time-derivative terms and whether timestep limits
	    // apply in the crosswind block.
	    boolean transient_study = m.hasAnalysis(new AnalysisID[]{ComAnalysisID.Transient});

			LocalSelection sel = feat.selection();
			
			SpaceDim sdim = ctx.getSDim(m.getGeom());
			Frame frame = ctx.getFrame(FrameType.spatial);
			String fs = frame.varNameSuffix();
			// Mesh size variable, named with the spatial frame's suffix; it is used as the lower
			// bound for lsubstar and in the gradient floors.
			Expression h = new Expression("h" + fs);
			
			// grad and diag are metric terms reused in the tau expressions and in the crosswind
			// coefficients.
			Expression grad = StabilizationUtil.velocityMetric(sdim, frame, uRef);
			Expression diag = StabilizationUtil.metricNorm(frame);
			
			Expression rho = null;
			Expression mu = null;
			if(liquid)
			{
				rho = m.getVar(Var.rhol);
				mu = m.getVar(Var.mul);
			}
			else
			{
				rho = m.getVar(Var.rho);
				mu = m.getVar(Var.mu);
			}
			Expression gammaT = m.getVar(Var.gammaT);
			Expression ceps1 = m.getVar(Var.Ceps1);
			Expression ceps2 = m.getVar(Var.Ceps2);
			Expression mut = m.getVar(Var.muT);
			Expression sigmaEps = m.getVar(Var.sigmaeps);
			Expression sigmaK = m.getVar(Var.sigmak);
			Expression pk = m.getVar(Var.Pk);
			Expression kappaTerm = new Expression("0");
			// With compressibility, kappaTerm becomes (2/3)·div u. It multiplies k in the k
			// residual and epsilon (with Ceps1) in the epsilon residual.
			if(!lowconcern)
				kappaTerm = new Expression(uRef.divergence(sdim).timesNum("2/3"));
			
			// Effective diffusivities: beta = mu + muT/sigmak for k and sigmaBetaEps = mu +
			// muT/sigmaeps for epsilon.
			Expression beta = mu.plus(mut.dividedBy(sigmaK));
			Expression sigmaBetaEps = mu.plus(mut.dividedBy(sigmaEps));
			// Field scales for k and epsilon, used as divisors in tau_p1/tau_p2 and as factors in
			// the crosswind limits.
			Expression kappaGrad = StabilizationUtil.fieldScale(ctx, m, kappaRef);
			Expression epsilonGrad = StabilizationUtil.fieldScale(ctx, m, epsilonRef);

			// The isotropic term is enabled by the delidRANS switch alone, independent of the
			// streamline and crosswind flags. defineEquations checks the same switch before
			// reading isovisc_keps.
			if(ctx.getModelApplProp(Res.RANSStabilization.name()).isActive(Var.delidRANS.name()))
			{
				Expression delidrans = m.defineVar(Var.delidRANS, new Expression(ctx.getModelApplProp(Res.RANSStabilization.name()).getString(Var.delidRANS.name())), sel, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.DEFAULT});
				Expression max_term = rho.times(ExprUtil.call("max", new Expression[]{pk.minus(kappaTerm.times(kappaRef)), new Expression("0").apply("sqrt")}));
				// isovisc_keps = delidRANS / sqrt(diag) · max_term, with max_term wrapped in
				// nojac.
				Expression isovisc_keps = delidrans.dividedBy(diag.apply("sqrt")).times(max_term.apply("nojac"));
				m.defineVar(Var.isovisc_keps, isovisc_keps, sel,  new Appl2Model.VarAssign[]{Appl2Model.VarAssign.DEFAULT});
			}
			
			// In a stationary study both time terms are the constant 0, so the residuals contain
			// no rho·dk/dt or rho·deps/dt.
			Expression rhokappaTime = !transient_study ? new Expression("0") : rho.times(kappaRef.timeDerivative(ctx.getSDim(m.getGeom())));
			Expression rhoepsilonTime = !transient_study ?  new Expression("0") : rho.times(epsilonRef.timeDerivative(ctx.getSDim(m.getGeom())));
			
			// Strong k residual: rho·dk/dt − beta·div(grad k) + rho·(kappaTerm + gammaT)·k − Pk +
			// rho·u·grad k.
			Expression res_kappa = rhokappaTime.minus(beta.times(kappaRef.grad(sdim).divergence(sdim))).plus(rho.times(kappaTerm.plus(gammaT)).times(kappaRef).minus(pk)).plus(rho.times(uRef).dot(kappaRef.grad(sdim)));
			// Strong epsilon residual: time term, diffusion with sigmaBetaEps, reaction
			// rho·(Ceps2·gammaT + Ceps1·kappaTerm)·eps, convection, and production
			// Ceps1·gammaT·Pk.
			Expression res_epsilon = rhoepsilonTime.minus(sigmaBetaEps.times(epsilonRef.grad(sdim).divergence(sdim))).plus((ceps2.times(rho)).times(gammaT).times(epsilonRef)).plus(ceps1.times(rho).times(kappaTerm).times(epsilonRef)).plus(rho.times(uRef).dot(epsilonRef.grad(sdim))).minus(ceps1.times(gammaT).times(pk));		
			
			// Liquid phase: S_k is subtracted from the k residual and S_k·C_epsbf·gammaT from the
			// epsilon residual.
			if(liquid)
			{
				Expression cepsbf = m.getVar(Var.C_epsbf);
				Expression Sk = m.getVar(Var.S_k);
				
				res_kappa = res_kappa.minus(Sk);
				res_epsilon = res_epsilon.minus(Sk.times(cepsbf).times(gammaT));
			}
				
			// Both streamline and crosswind use the named residuals, so they are defined if either
			// flag is "1". tau_k and tau_ep, however, are only read back in the streamline block.
			if(ctx.getModelApplProp(Res.RANSStabilization.name()).getParamValue(Res.RANSCrosswindDiffusion.name()).getString().equals("1") ||
				ctx.getModelApplProp(Res.RANSStabilization.name()).getParamValue(Res.RANSStreamlineDiffusion.name()).getString().equals("1"))
			{
				// From here on res_kappa and res_epsilon refer to the defined variables res_k and
				// res_ep, not to the inline expressions.
				res_kappa = m.defineVar(Var.res_k, res_kappa, sel, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.DEFAULT});
				res_epsilon = m.defineVar(Var.res_ep, res_epsilon, sel, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.DEFAULT});
	
				Expression D_kappa = rho.times(kappaTerm.plus(gammaT));
				Expression U_eq2 = (ceps2.times(rho).times(gammaT)).plus((ceps1.times(rho)).times(kappaTerm));
				// tau_p1 = 4·rho²·grad + (2·beta/kappaGrad)²·diag + D_kappa², and tau_k =
				// 1/sqrt(tau_p1). For example, with only a reaction coefficient D_kappa = 4,
				// tau_p1 = 16 and tau_k = 0.25.
				Expression tau_p1 = rho.pow("2").timesNum("4").times(grad).plus(beta.timesNum("2").dividedBy(kappaGrad).pow("2").times(diag)).plus(D_kappa.pow("2"));
				Expression tau_p2 = rho.pow("2").timesNum("4").times(grad).plus(sigmaBetaEps.timesNum("2").dividedBy(epsilonGrad).pow("2").times(diag)).plus(U_eq2.pow("2"));	
				
				if(m.hasAnalysis(new AnalysisID[]{ComAnalysisID.Transient}))
				{
					// tau_t = max(timestep², 2.5e-3 / (grad + ((mu+muT)/rho)²·diag + D²/4)). It
					// adds (2·rho)²/tau_t to tau_p. With rho = 1 and timestep = 0.1, tau_t is at
					// least 0.01, so the added term is at most 400.
					Expression tau_t1 = ExprUtil.call("max", new Expression[]{new Expression("timestep").pow("2"), grad.plus(mu.plus(mut).dividedBy(rho).pow("2").times(diag)).plus(D_kappa.pow("2").divNum("4")).inverse().timesNum("2.5e-3")});
					Expression tau_t2 = ExprUtil.call("max", new Expression[]{new Expression("timestep").pow("2"), grad.plus(mu.plus(mut).dividedBy(rho).pow("2").times(diag)).plus(U_eq2.pow("2").divNum("4")).inverse().timesNum("2.5e-3")});
					
					tau_p1 = tau_p1.plus((rho.timesNum("2").pow("2")).dividedBy(tau_t1));
					tau_p2 = tau_p2.plus((rho.timesNum("2").pow("2")).dividedBy(tau_t2));	
				}
				Expression tau_k = new Expression("1").dividedBy(tau_p1.apply("sqrt"));
				Expression tau_ep = new Expression("1").dividedBy(tau_p2.apply("sqrt"));
				
				// Stored under the hidden varinfo and wrapped in nojac. The streamline block reads
				// them back by name.
				m.defineVarWithInfo(Var.tau_k, tau_k.apply("nojac"), sel, varinfo);
				m.defineVarWithInfo(Var.tau_ep, tau_ep.apply("nojac"), sel, varinfo);
			}
			if(ctx.getModelApplProp(Res.RANSStabilization.name()).getParamValue(Res.RANSStreamlineDiffusion.name()).getString().equals("1"))
			{
				Expression tau_ep = m.getVar(Var.tau_ep);
				Expression tau_k = m.getVar(Var.tau_k);
				
				// Streamline test operator: −rho·(kappaTerm + gammaT)·k_test plus a convective
				// part added below. The epsilon operator uses the epsilon reaction coefficient.
				Expression test_kappa = rho.times(kappaTerm.plus(gammaT)).times(kappaRef.test()).negate();
				Expression test_epsilon = rho.times(gammaT).times(ceps2).plus((ceps1.times(rho)).times(kappaTerm)).times(epsilonRef.test()).negate();
				// In a moving frame the convective part takes rho times the velocity gradient in
				// the moving-frame dimension instead of rho·u.
				if(sdim.isMovingFrame())
				{
					Expression test_kappa_c = rho.times(uRef.grad(sdim.movingFrameDim())).dot(kappaRef.test().grad(sdim));		
					Expression test_epsilon_c = rho.times(uRef.grad(sdim.movingFrameDim())).dot(epsilonRef.test().grad(sdim));
					test_kappa = test_kappa.plus(test_kappa_c);
					test_epsilon = test_epsilon.plus(test_epsilon_c);
				}
				else
				{
					Expression test_kappa_c = rho.times(uRef).dot(kappaRef.test().grad(sdim));		
					Expression test_epsilon_c = rho.times(uRef).dot(epsilonRef.test().grad(sdim));		
					test_kappa = test_kappa.plus(test_kappa_c);
					test_epsilon = test_epsilon.plus(test_epsilon_c);
				}
				test_kappa = m.defineVarWithInfo(Var.test_res_k, test_kappa, sel, varinfo);
				test_epsilon = m.defineVarWithInfo(Var.test_res_ep, test_epsilon, sel, varinfo);	
				// streamlinek = −(test operator · tau_k · res_k) in weak form. defineEquations
				// adds it unchanged.
				Expression streamlinek = test_kappa.times(tau_k).times(res_kappa).negate().toWeak(ctx.getSDim(m.getGeom()), ctx.getSDimMax());
				m.defineVarWithInfo(Var.streamlinek, streamlinek, sel, varinfo);
				Expression streamlineep = test_epsilon.times(tau_ep).times(res_epsilon).negate().toWeak(ctx.getSDim(m.getGeom()), ctx.getSDimMax());
				m.defineVarWithInfo(Var.streamlineep, streamlineep, sel, varinfo);
			}
			
			if(ctx.getModelApplProp(Res.RANSStabilization.name()).getParamValue(Res.RANSCrosswindDiffusion.name()).getString().equals("1"))
			{
				Expression gij = m.getVar(Var.gij);
				Expression gijij = m.getVar(Var.gijij);
	
				Expression meshTerm = StabilizationUtil.meshMetric(frame, ctx.getSDimMax() == 3);
				Expression kappaGradOut = kappaRef.grad(sdim);
				Expression kappaGradGrad = kappaGradOut.transpose().dot(gij).dot(kappaGradOut);
				// With grad k = 0 the ratio reduces to sqrt(eps)/sqrt(eps·gijij) = 1/sqrt(gijij),
				// so the eps terms keep it finite.
				Expression nkappaGrad = kappaGradOut.dot(kappaGradOut).plus(new Expression("eps").apply("sqrt")).dividedBy(kappaGradGrad.plus((new Expression("eps")).times(gijij).apply("sqrt")));
				Expression epsilonGradOut = epsilonRef.grad(sdim);
				Expression epsilonGradGrad = epsilonGradOut.transpose().dot(gij).dot(epsilonGradOut);
				Expression nepsilonGrad = epsilonGradOut.dot(epsilonGradOut).plus(new Expression("eps").apply("sqrt")).dividedBy(epsilonGradGrad.plus((new Expression("eps")).times(gijij).apply("sqrt")));
		
				Expression C_mu = m.getVar(Var.C_mu);
				Expression lsubstar_term = m.getVar(Var.lsubstar);
				// The length scale is floored at the mesh size h.
				Expression lsubstar = ExprUtil.call("max", new Expression[]{lsubstar_term,h});
				
				// l_turb = (0.5·mu/(rho·lsubstar))², and nu_turb =
				// (0.5·mu/(rho·lsubstar))³·C_mu/lsubstar.
				Expression l_turb = mu.timesNum("0.5").dividedBy(rho.times(lsubstar)).pow("2");
				Expression nu_turb = mu.timesNum("0.5").dividedBy(rho.times(lsubstar)).pow("3").times(C_mu).dividedBy(lsubstar);
				// The gradient norm is floored by l_turb/h (nu_turb/h for epsilon), so the
				// divisions in norm_kh do not vanish with a zero gradient.
				Expression abslkappa = ExprUtil.call("max", new Expression[]{kappaGradOut.norm(), l_turb.dividedBy(h)});
				Expression abslepsilon = ExprUtil.call("max", new Expression[]{epsilonGradOut.norm(), nu_turb.dividedBy(h)});
		
				// ueq_k = sqrt((grad + (gammaT + kappaTerm)²/4) / meshTerm). ueq_ep uses
				// Ceps2·gammaT + Ceps1·kappaTerm instead.
				Expression ueq_k = grad.plus(gammaT.plus(kappaTerm).pow("2").divNum("4")).dividedBy(meshTerm).apply("sqrt");
				Expression ueq_ep = grad.plus(gammaT.times(ceps2).plus(ceps1.times(kappaTerm)).pow("2").divNum("4")).dividedBy(meshTerm).apply("sqrt");
				
				Expression uk = m.defineVarWithInfo(Var.Ueqk, ueq_k, sel, varinfo);
				Expression uep = m.defineVarWithInfo(Var.Ueqep, ueq_ep, sel, varinfo);
		
				Expression kRHS = rho.times(kappaGrad).divNum("2").dividedBy(mu.plus(mut.dividedBy(sigmaK))).dividedBy(meshTerm); 
				// In a transient study kRHS is capped by the timestep, so phi_k cannot grow past
				// uk·sqrt(meshTerm)·timestep.
				Expression kRHSlim = transient_study ? ExprUtil.call("min", new Expression[]{kRHS, new Expression("timestep")}) : kRHS;
				Expression phi_k = uk.times(meshTerm.apply("sqrt")).times(kRHSlim);
				// Caps the limiter at 1. For example, phi_k = 3 gives 1 and phi_k = 0.4 gives 0.4.
				Expression phimin_k = ExprUtil.call("min", new Expression[]{new Expression("1"), phi_k});
		
				Expression epsRHS = rho.times(epsilonGrad).divNum("2").dividedBy(mu.plus(mut.dividedBy(sigmaEps))).dividedBy(meshTerm); 
				Expression epsRHSlim = transient_study ? ExprUtil.call("min", new Expression[]{epsRHS, new Expression("timestep")}) : epsRHS;
				Expression phi_ep = uep.times(meshTerm.apply("sqrt")).times(epsRHSlim);
				Expression phimin_ep = ExprUtil.call("min", new Expression[]{new Expression("1"), phi_ep});
				
				// ck_RANS is defined on the whole mode selection, not only on the feature
				// selection sel.
				Expression ck_rans = m.defineVarWithInfo(Var.ck_RANS, new Expression(ctx.getModelApplProp(Res.RANSStabilization.name()).getString(Var.ck_RANS.name())), ctx.getModelApplMode().selection(), varinfo);
				// norm_kh = 0.5·sqrt((res_k·phimin_k/(rho·|grad k|))² +
				// (res_ep·phimin_ep/(rho·|grad eps|))²). It couples both residuals into one shared
				// indicator.
				Expression norm_kh = res_kappa.dividedBy(rho.times(abslkappa)).times(phimin_k).pow("2").plus(res_epsilon.dividedBy(rho.times(abslepsilon)).times(phimin_ep).pow("2")).apply("sqrt").timesNum("0.5");
				// delta_k = 0.5·min(ck·norm_kh, uk)·min(sqrt(nkappaGrad),
				// rho·kappaGrad·uk/(2·beta)), wrapped in nojac.
				Expression delta_k = new Expression("0.5").times(ExprUtil.call("min", new Expression[]{ck_rans.times(norm_kh), uk})).times(ExprUtil.call("min", new Expression[]{nkappaGrad.apply("sqrt"), rho.times(kappaGrad).times(uk).divNum("2").dividedBy(mu.plus(mut.dividedBy(sigmaK)))})).apply("nojac");
				Expression delta_ep = new Expression("0.5").times(ExprUtil.call("min", new Expression[]{ck_rans.times(norm_kh), uep})).times(ExprUtil.call("min", new Expression[]{nepsilonGrad.apply("sqrt"), rho.times(epsilonGrad).times(uep).divNum("2").dividedBy(mu.plus(mut.dividedBy(sigmaEps)))})).apply("nojac");
				// Crosswind weak term: rho·delta·(gij·grad k)·grad k_test. defineEquations negates
				// the sum of both terms.
				Expression crosswindk = gij.times(kappaRef.grad(sdim)).dot(kappaRef.test().grad(sdim)).times(rho).times(delta_k).toWeak(sdim, ctx.getSDimMax());
				Expression crosswindep = gij.times(epsilonRef.grad(sdim)).dot(epsilonRef.test().grad(sdim)).times(rho).times(delta_ep).toWeak(sdim, ctx.getSDimMax());
				m.defineVarWithInfo(Var.crosswindk, crosswindk, sel, varinfo);
				m.defineVarWithInfo(Var.crosswindep, crosswindep, sel, varinfo);
			}
		}
  }

  /**
   * Nothing to do after equations are defined.
   */
  public void finish(Appl2Model m, AppContext ctx, PhysicsFeature feat) {}

  /**
   * Uses the same keps gate and missing-quantity check as defineVariables, then adds the weak
   * terms whose flags are set, reading the variables defineVariables created.
   */
  public void defineEquations(Appl2Model m, AppContext ctx, PhysicsFeature feat) {
		RANSModel ransModel = RANSModel.none;
		if(ctx.hasProp(Res.TurbulenceProperty.name()))
		{
			TurbulenceProperty TProp = (TurbulenceProperty)ctx.getProp(Res.TurbulenceProperty.name());
			ransModel = TProp.getRansModel(ctx);
		}
		if(ransModel == RANSModel.keps)
		{
			//Get the physics variables
			VariableRef uRef = m.getQuantity(PhysicalQuantityID.VELOCITY);
			VariableRef kappaRef = m.getQuantity(PhysicalQuantityID.TURBULENTKINETICENERGY);
			VariableRef epsilonRef = m.getQuantity(PhysicalQuantityID.TURBULENTDISSIPATIONRATE);
			if (kappaRef == null || epsilonRef == null || uRef == null) {
				return;
			}
			
			LocalSelection sel = feat.selection();
			if(ctx.getModelApplProp(Res.RANSStabilization.name()).getParamValue(Res.RANSCrosswindDiffusion.name()).getString().equals("1"))
			{
				Expression crosswindk = m.getVar(Var.crosswindk);
				Expression crosswindep = m.getVar(Var.crosswindep);
				// The crosswind terms are stored with positive sign, so their sum is negated
				// before being added.
				Expression tot_cross = (crosswindep.plus(crosswindk)).negate();
				m.addWeak(tot_cross, sel);
			}
			if(ctx.getModelApplProp(Res.RANSStabilization.name()).getParamValue(Res.RANSStreamlineDiffusion.name()).getString().equals("1"))
			{
				Expression streamlinek = m.getVar(Var.streamlinek);
				Expression streamlineeps = m.getVar(Var.streamlineep);
	
				// The streamline terms were already negated when defined and are added as they
				// are.
				m.addWeak(streamlinek, sel);
				m.addWeak(streamlineeps, sel);
			}
	
			if(ctx.getModelApplProp(Res.RANSStabilization.name()).isActive(Var.delidRANS.name()))
			{
				Expression k_grad = kappaRef.grad(ctx.getSDim(m.getGeom()));
				Expression eps_grad = epsilonRef.grad(ctx.getSDim(m.getGeom()));
				Expression k_gradT = kappaRef.test().grad(ctx.getSDim(m.getGeom()));
				Expression eps_gradT = epsilonRef.test().grad(ctx.getSDim(m.getGeom()));
				Expression isovisc_keps = m.getVar(Var.isovisc_keps);
				// Isotropic diffusion: −isovisc_keps·grad k·grad k_test, with the matching term
				// for epsilon, built here rather than stored in defineVariables.
				Expression isovisc_k = isovisc_keps.times(k_grad.dot(k_gradT)).toWeak(ctx.getSDim(m.getGeom()), ctx.getSDimMax()).negate();
				Expression isovisc_eps = isovisc_keps.times(eps_grad.dot(eps_gradT)).toWeak(ctx.getSDim(m.getGeom()), ctx.getSDimMax()).negate();
									
				m.addWeak(isovisc_eps.plus(isovisc_k), sel);
			}	
		}
	}
}
