/*
 * Builds stabilization terms for the k-omega equations as variables in defineVariables, then adds
 * them as weak contributions in defineEquations. Both methods act only when the turbulence
 * property selects the komega RANS model and the k, omega and velocity quantities all exist.
 * defineVariables forms the strong residual of each equation from time, diffusion, sink,
 * production and convection terms. From these it defines the tau parameters, the streamline and
 * crosswind weak terms and an isotropic viscosity, each gated by a RANSStabilization setting.
 * defineEquations reads these variables back by name under the same gates, so the two methods'
 * conditions must stay in step.
 */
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
 * Streamline, crosswind and isotropic diffusion of the k-omega equations, the k-omega sibling of RansTurbulence
 * (k-epsilon), LowReKepsFeature and SpalartAllmarasTurbulence. The linearized sinks linSCk and linSCom of
 * boundary/KOmegaTurbulenceModel play the part of the k-epsilon reaction terms.
 */
public class KOmegaTurbulence implements ModelHook, PhysicsHook
{
  public void defineVariables(Appl2Model m, AppContext ctx, PhysicsFeature feat) {
		// Without a TurbulenceProperty the model stays none and the method returns, so nothing is
		// defined outside k-omega flows.
		RANSModel ransModel = RANSModel.none;
		if(ctx.hasProp(Res.TurbulenceProperty.name()))
		{
			TurbulenceProperty TProp = (TurbulenceProperty)ctx.getProp(Res.TurbulenceProperty.name());
			ransModel = TProp.getRansModel(ctx);
		}
		if(ransModel != RANSModel.komega)
			return;

		VariableRef kappaRef = m.getQuantity(PhysicalQuantityID.TURBULENTKINETICENERGY);
		VariableRef omegaRef = m.getQuantity(PhysicalQuantityID.SPECIFICDISSIPATIONRATE);
		VariableRef uRef = m.getQuantity(PhysicalQuantityID.VELOCITY);
		// If any of the three quantities is absent, the method ends before any variable is
		// defined.
		if (kappaRef == null || omegaRef == null || uRef == null) {
			return;
		}
		// Hidden, unplotted info shared by the tau, test-operator, streamline and crosswind
		// variables.
		VariableInfo varinfo = m.newVarInfo().setHide(true).doPlot(false).setEncrypt(true);
		// Time derivatives and the timestep bounds below enter only in a transient study.
		boolean transient_study = m.hasAnalysis(new AnalysisID[]{ComAnalysisID.Transient});
		LocalSelection sel = feat.selection();

		SpaceDim sdim = ctx.getSDim(m.getGeom());
		Frame frame = ctx.getFrame(FrameType.spatial);
		Expression h = new Expression("h" + frame.varNameSuffix());
		// grad is the velocity measured in the element metric and diag the metric norm; both enter
		// every tau and the crosswind velocity scales.
		Expression grad = StabilizationUtil.velocityMetric(sdim, frame, uRef);
		Expression diag = StabilizationUtil.metricNorm(frame);

		Expression rho = m.getVar(Var.rho);
		Expression mu = m.getVar(Var.mu);
		Expression mut = m.getVar(Var.muT);
		Expression sigmaK = m.getVar(Var.sigmaks);
		Expression sigmaOm = m.getVar(Var.sigmaom);
		Expression pk = m.getVar(Var.Pk);
		Expression pom = m.getVar(Var.Pom);
		// sink rates per unit density: -linSCk/rho = betaStar omega (+ 2/3 div u), -linSCom/rho = beta omega (+ ...)
		Expression sinkK = m.getVar(Var.linSCk).negate().dividedBy(rho);
		Expression sinkOm = m.getVar(Var.linSCom).negate().dividedBy(rho);

		// k-omega diffuses with mu + sigma* muT
		Expression beta = mu.plus(mut.times(sigmaK));
		Expression betaOm = mu.plus(mut.times(sigmaOm));
		// Field scales of k and omega; the diffusion part of each tau and the crosswind bounds
		// divide or multiply by them.
		Expression kappaGrad = StabilizationUtil.fieldScale(ctx, m, kappaRef);
		Expression omegaGrad = StabilizationUtil.fieldScale(ctx, m, omegaRef);

		// The isotropic viscosity exists only when delidRANS is active; its value is the user's
		// string from RANSStabilization.
		if(ctx.getModelApplProp(Res.RANSStabilization.name()).isActive(Var.delidRANS.name()))
		{
			Expression delidrans = m.defineVar(Var.delidRANS, new Expression(ctx.getModelApplProp(Res.RANSStabilization.name()).getString(Var.delidRANS.name())), sel, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.DEFAULT});
			Expression max_term = rho.times(ExprUtil.call("max", new Expression[]{pk, new Expression("0")}));
			// Production is clipped at zero, so where Pk = -3 the max term is 0 and no isotropic
			// viscosity is added.
			Expression isovisc_kom = delidrans.dividedBy(diag.apply("sqrt")).times(max_term.apply("nojac"));
			m.defineVar(Var.isovisc_kom, isovisc_kom, sel, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.DEFAULT});
		}

		// In a stationary study the time terms are the constant 0, so the residuals hold only
		// steady terms.
		Expression rhokappaTime = !transient_study ? new Expression("0") : rho.times(kappaRef.timeDerivative(sdim));
		Expression rhoomegaTime = !transient_study ? new Expression("0") : rho.times(omegaRef.timeDerivative(sdim));
		// Residual rho dk/dt - beta div(grad k) + rho sinkK k - Pk + rho u.grad k; diffusion is
		// beta times the divergence of grad k, so gradients of beta are not included.
		Expression res_kappa = rhokappaTime.minus(beta.times(kappaRef.grad(sdim).divergence(sdim))).plus(rho.times(sinkK).times(kappaRef)).minus(pk).plus(rho.times(uRef).dot(kappaRef.grad(sdim)));
		Expression res_omega = rhoomegaTime.minus(betaOm.times(omegaRef.grad(sdim).divergence(sdim))).plus(rho.times(sinkOm).times(omegaRef)).minus(pom).plus(rho.times(uRef).dot(omegaRef.grad(sdim)));

		boolean crosswind = ctx.getModelApplProp(Res.RANSStabilization.name()).getParamValue(Res.RANSCrosswindDiffusion.name()).getString().equals("1");
		boolean streamline = ctx.getModelApplProp(Res.RANSStabilization.name()).getParamValue(Res.RANSStreamlineDiffusion.name()).getString().equals("1");
		// The residuals are stored as res_k and res_om, and the taus defined, whenever either
		// method is on; the streamline block reads tau_k and tau_om back by name.
		if(crosswind || streamline)
		{
			res_kappa = m.defineVar(Var.res_k, res_kappa, sel, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.DEFAULT});
			res_omega = m.defineVar(Var.res_om, res_omega, sel, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.DEFAULT});

			Expression D_kappa = rho.times(sinkK);
			Expression D_omega = rho.times(sinkOm);
			// tau_p sums squared rate scales: 4 rho^2 times grad, (2 beta / field scale)^2 times
			// diag, and the squared reaction rho sinkK.
			Expression tau_p1 = rho.pow("2").timesNum("4").times(grad).plus(beta.timesNum("2").dividedBy(kappaGrad).pow("2").times(diag)).plus(D_kappa.pow("2"));
			Expression tau_p2 = rho.pow("2").timesNum("4").times(grad).plus(betaOm.timesNum("2").dividedBy(omegaGrad).pow("2").times(diag)).plus(D_omega.pow("2"));
			if(transient_study)
			{
				// tau_t = max(timestep^2, 2.5e-3 / (grad + ((mu+muT)/rho)^2 diag + sink^2/4));
				// with timestep 0.1 and a smaller second argument, tau_t = 0.01 and (2 rho)^2/0.01
				// = 400 rho^2 is added.
				Expression tau_t1 = ExprUtil.call("max", new Expression[]{new Expression("timestep").pow("2"), grad.plus(mu.plus(mut).dividedBy(rho).pow("2").times(diag)).plus(sinkK.pow("2").divNum("4")).inverse().timesNum("2.5e-3")});
				Expression tau_t2 = ExprUtil.call("max", new Expression[]{new Expression("timestep").pow("2"), grad.plus(mu.plus(mut).dividedBy(rho).pow("2").times(diag)).plus(sinkOm.pow("2").divNum("4")).inverse().timesNum("2.5e-3")});
				tau_p1 = tau_p1.plus((rho.timesNum("2").pow("2")).dividedBy(tau_t1));
				tau_p2 = tau_p2.plus((rho.timesNum("2").pow("2")).dividedBy(tau_t2));
			}
			// tau = 1/sqrt(tau_p), so tau_p1 = 4 gives tau_k = 0.5; larger rate scales mean less
			// stabilization.
			Expression tau_k = new Expression("1").dividedBy(tau_p1.apply("sqrt"));
			Expression tau_om = new Expression("1").dividedBy(tau_p2.apply("sqrt"));
			m.defineVarWithInfo(Var.tau_k, tau_k.apply("nojac"), sel, varinfo);
			m.defineVarWithInfo(Var.tau_om, tau_om.apply("nojac"), sel, varinfo);
		}
		if(streamline)
		{
			Expression tau_k = m.getVar(Var.tau_k);
			Expression tau_om = m.getVar(Var.tau_om);
			// In a moving frame the convecting velocity is uRef.grad over the moving-frame
			// dimension instead of uRef itself.
			Expression u_rel = sdim.isMovingFrame() ? uRef.grad(sdim.movingFrameDim()) : uRef;
			// Test operator: the convection part of the residual applied to the test function,
			// with the sink term's sign flipped.
			Expression test_kappa = rho.times(sinkK).times(kappaRef.test()).negate().plus(rho.times(u_rel).dot(kappaRef.test().grad(sdim)));
			Expression test_omega = rho.times(sinkOm).times(omegaRef.test()).negate().plus(rho.times(u_rel).dot(omegaRef.test().grad(sdim)));
			test_kappa = m.defineVarWithInfo(Var.test_res_k, test_kappa, sel, varinfo);
			test_omega = m.defineVarWithInfo(Var.test_res_om, test_omega, sel, varinfo);
			// Streamline terms are -test operator * tau * residual; defineEquations adds them
			// unchanged.
			Expression streamlinek = test_kappa.times(tau_k).times(res_kappa).negate().toWeak(sdim, ctx.getSDimMax());
			m.defineVarWithInfo(Var.streamlinek, streamlinek, sel, varinfo);
			Expression streamlineom = test_omega.times(tau_om).times(res_omega).negate().toWeak(sdim, ctx.getSDimMax());
			m.defineVarWithInfo(Var.streamlineom, streamlineom, sel, varinfo);
		}
		if(crosswind)
		{
			Expression gij = m.getVar(Var.gij);
			Expression gijij = m.getVar(Var.gijij);
			Expression meshTerm = StabilizationUtil.meshMetric(frame, ctx.getSDimMax() == 3);
			Expression kappaGradOut = kappaRef.grad(sdim);
			// The eps terms keep the ratio finite when grad k is zero: it then equals
			// sqrt(eps)/sqrt(eps*gijij) = 1/sqrt(gijij).
			Expression nkappaGrad = kappaGradOut.dot(kappaGradOut).plus(new Expression("eps").apply("sqrt")).dividedBy(kappaGradOut.transpose().dot(gij).dot(kappaGradOut).plus((new Expression("eps")).times(gijij).apply("sqrt")));
			Expression omegaGradOut = omegaRef.grad(sdim);
			Expression nomegaGrad = omegaGradOut.dot(omegaGradOut).plus(new Expression("eps").apply("sqrt")).dividedBy(omegaGradOut.transpose().dot(gij).dot(omegaGradOut).plus((new Expression("eps")).times(gijij).apply("sqrt")));

			// lower bounds of the gradients from the mixing length
			Expression lsubstar = ExprUtil.call("max", new Expression[]{m.getVar(Var.lsubstar), h});
			// lsubstar is floored at h; the mixing-length scales divided by h give lower bounds
			// for the gradient norms, so a vanishing gradient does not zero the divisors in
			// norm_kh.
			Expression l_turb = mu.timesNum("0.5").dividedBy(rho.times(lsubstar)).pow("2");
			Expression om_turb = mu.timesNum("0.5").dividedBy(rho.times(lsubstar).times(lsubstar));
			Expression abslkappa = ExprUtil.call("max", new Expression[]{kappaGradOut.norm(), l_turb.dividedBy(h)});
			Expression abslomega = ExprUtil.call("max", new Expression[]{omegaGradOut.norm(), om_turb.dividedBy(h)});

			// Equivalent speed sqrt((grad + sink^2/4)/meshTerm), combining convection and
			// reaction; it caps the first factor of delta below.
			Expression uk = m.defineVarWithInfo(Var.Ueqk, grad.plus(sinkK.pow("2").divNum("4")).dividedBy(meshTerm).apply("sqrt"), sel, varinfo);
			Expression uom = m.defineVarWithInfo(Var.Ueqom, grad.plus(sinkOm.pow("2").divNum("4")).dividedBy(meshTerm).apply("sqrt"), sel, varinfo);

			Expression kRHS = rho.times(kappaGrad).divNum("2").dividedBy(beta).dividedBy(meshTerm);
			// In a transient study kRHS is capped at the timestep, and phimin_k never exceeds 1.
			Expression kRHSlim = transient_study ? ExprUtil.call("min", new Expression[]{kRHS, new Expression("timestep")}) : kRHS;
			Expression phimin_k = ExprUtil.call("min", new Expression[]{new Expression("1"), uk.times(meshTerm.apply("sqrt")).times(kRHSlim)});
			Expression omRHS = rho.times(omegaGrad).divNum("2").dividedBy(betaOm).dividedBy(meshTerm);
			Expression omRHSlim = transient_study ? ExprUtil.call("min", new Expression[]{omRHS, new Expression("timestep")}) : omRHS;
			Expression phimin_om = ExprUtil.call("min", new Expression[]{new Expression("1"), uom.times(meshTerm.apply("sqrt")).times(omRHSlim)});

			// ck_RANS is defined on the whole application mode's selection, not just this
			// feature's.
			Expression ck_rans = m.defineVarWithInfo(Var.ck_RANS, new Expression(ctx.getModelApplProp(Res.RANSStabilization.name()).getString(Var.ck_RANS.name())), ctx.getModelApplMode().selection(), varinfo);
			// One shared indicator: half the root of the summed squares of both normalized,
			// phimin-scaled residuals, so k and omega get crosswind diffusion from the same
			// measure.
			Expression norm_kh = res_kappa.dividedBy(rho.times(abslkappa)).times(phimin_k).pow("2").plus(res_omega.dividedBy(rho.times(abslomega)).times(phimin_om).pow("2")).apply("sqrt").timesNum("0.5");
			// delta = 0.5 * min(ck*norm, U) * min(sqrt(nGrad), rho*scale*U/(2 beta)); with ck*norm
			// = 0.2, U = 1 and second minimum 0.5, delta_k = 0.05.
			Expression delta_k = new Expression("0.5").times(ExprUtil.call("min", new Expression[]{ck_rans.times(norm_kh), uk})).times(ExprUtil.call("min", new Expression[]{nkappaGrad.apply("sqrt"), rho.times(kappaGrad).times(uk).divNum("2").dividedBy(beta)})).apply("nojac");
			Expression delta_om = new Expression("0.5").times(ExprUtil.call("min", new Expression[]{ck_rans.times(norm_kh), uom})).times(ExprUtil.call("min", new Expression[]{nomegaGrad.apply("sqrt"), rho.times(omegaGrad).times(uom).divNum("2").dividedBy(betaOm)})).apply("nojac");
			// Crosswind term rho delta (gij grad k).grad(test); defineEquations adds the negated
			// sum of both equations' terms.
			m.defineVarWithInfo(Var.crosswindk, gij.times(kappaRef.grad(sdim)).dot(kappaRef.test().grad(sdim)).times(rho).times(delta_k).toWeak(sdim, ctx.getSDimMax()), sel, varinfo);
			m.defineVarWithInfo(Var.crosswindom, gij.times(omegaRef.grad(sdim)).dot(omegaRef.test().grad(sdim)).times(rho).times(delta_om).toWeak(sdim, ctx.getSDimMax()), sel, varinfo);
		}
  }

  public void finish(Appl2Model m, AppContext ctx, PhysicsFeature feat) {}

  public void defineEquations(Appl2Model m, AppContext ctx, PhysicsFeature feat) {
		// Repeats the model and quantity checks of defineVariables, so variables are read back
		// only where they were defined.
		RANSModel ransModel = RANSModel.none;
		if(ctx.hasProp(Res.TurbulenceProperty.name()))
		{
			TurbulenceProperty TProp = (TurbulenceProperty)ctx.getProp(Res.TurbulenceProperty.name());
			ransModel = TProp.getRansModel(ctx);
		}
		if(ransModel != RANSModel.komega)
			return;
		VariableRef kappaRef = m.getQuantity(PhysicalQuantityID.TURBULENTKINETICENERGY);
		VariableRef omegaRef = m.getQuantity(PhysicalQuantityID.SPECIFICDISSIPATIONRATE);
		if (kappaRef == null || omegaRef == null || m.getQuantity(PhysicalQuantityID.VELOCITY) == null) {
			return;
		}
		LocalSelection sel = feat.selection();
		// Same crosswind flag as in defineVariables, which defined crosswindk and crosswindom
		// under it.
		if(ctx.getModelApplProp(Res.RANSStabilization.name()).getParamValue(Res.RANSCrosswindDiffusion.name()).getString().equals("1"))
		{
			m.addWeak(m.getVar(Var.crosswindom).plus(m.getVar(Var.crosswindk)).negate(), sel);
		}
		if(ctx.getModelApplProp(Res.RANSStabilization.name()).getParamValue(Res.RANSStreamlineDiffusion.name()).getString().equals("1"))
		{
			m.addWeak(m.getVar(Var.streamlinek), sel);
			m.addWeak(m.getVar(Var.streamlineom), sel);
		}
		// Isotropic diffusion isovisc_kom grad(field).grad(test) for k and omega, each negated,
		// added as one contribution.
		if(ctx.getModelApplProp(Res.RANSStabilization.name()).isActive(Var.delidRANS.name()))
		{
			SpaceDim sdim = ctx.getSDim(m.getGeom());
			Expression isovisc_kom = m.getVar(Var.isovisc_kom);
			Expression isovisc_k = isovisc_kom.times(kappaRef.grad(sdim).dot(kappaRef.test().grad(sdim))).toWeak(sdim, ctx.getSDimMax()).negate();
			Expression isovisc_om = isovisc_kom.times(omegaRef.grad(sdim).dot(omegaRef.test().grad(sdim))).toWeak(sdim, ctx.getSDimMax()).negate();
			m.addWeak(isovisc_om.plus(isovisc_k), sel);
		}
  }
}
