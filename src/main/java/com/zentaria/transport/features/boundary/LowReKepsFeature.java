/*
 * Builds the residual and stabilization expressions for a low-Reynolds k-epsilon turbulence model
 * and adds the stabilization terms to the weak form. Both hooks return early unless the turbulence
 * property selects lowRekeps and the k, epsilon and velocity dependent variables all exist.
 * defineVariables assembles the strong-form residuals of the k and epsilon equations. Then,
 * depending on the RANSStabilization switches, it defines streamline, crosswind and isotropic
 * diffusion variables on the feature selection. defineEquations only reads those named variables
 * back and adds them as weak contributions, so it relies on defineVariables having run first with
 * the same stabilization settings.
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
import com.zentaria.physics.util.PhysicsExpressions;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportExpressions;
import com.zentaria.transport.util.TurbModelEnum;

/**
 * Residual and stabilization terms for the low-Reynolds k-epsilon turbulence model.
 */
public class LowReKepsFeature implements ModelHook, PhysicsHook {
    /**
     * Empty: all model work happens in defineVariables and defineEquations.
     */
    public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {
    }

    /**
     * Defines residuals res_k and res_ep, and the optional stabilization variables that
     * defineEquations later fetches by name, all on the feature selection except ck_RANS.
     */
    public void defineVariables(Appl2Model m, AppContext context, PhysicsFeature feature) {
        Expression tauDenomK;
        Expression tauDenomEps;
        // Defaults to none, so a context without a TurbulenceProperty makes the method return
        // without defining anything.
        TurbModelEnum.RANSModel turbModel = TurbModelEnum.RANSModel.none;
        if (context.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
            turbModel = ((TurbulenceProperty) context.getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(context);
        }
        if (turbModel != TurbModelEnum.RANSModel.lowRekeps) {
            return;
        }
        VariableRef u2 = m.getDependentVariable(PhysicalQuantityID.TURBULENTKINETICENERGY, new String[0]);
        VariableRef v2 = m.getDependentVariable(PhysicalQuantityID.TURBULENTDISSIPATIONRATE, new String[0]);
        VariableRef velRef = m.getDependentVariable(PhysicalQuantityID.VELOCITY, new String[0]);
        // Any missing dependent variable aborts silently, because every expression below is built
        // from these three references.
        if (u2 == null || v2 == null || velRef == null) {
            return;
        }
        // One shared VariableInfo (hidden, not plotted, encrypt flag set) is passed to every tau,
        // test-residual and stabilization variable defined below.
        VariableInfo varInfoDummy = m.newVariableInfo().setHide(true).doPlot(false).setEncrypt(true);
        // Flow counts as compressible when the compressibility property is absent or its
        // Compressibility parameter is anything other than Incompressible; this flag decides
        // whether the 2/3 div u terms are added.
        boolean bCompressibleFlow = context.getProp(TransportDB.Res.CompressibilityProperty.name()) == null || !context.getModelApplProp(TransportDB.Res.CompressibilityProperty.name()).getParamValue(TransportDB.Res.Compressibility.name()).getString().equals(TransportDB.Res.Incompressible.name());
        boolean isTransientStudy = m.hasAnalysis(new AnalysisID[]{ComAnalysisID.Transient});
        LocalSelection spacialSel = feature.selection();
        SpaceDim sdim = context.getSDim(m.getComponent());
        String isWallExpr = TransportExpressions.getWallBoundaryName(m, true);
        Frame spatialFrame = context.getFrame(FrameType.spatial);
        String labels = spatialFrame.varNameSuffix();
        Expression frame = PhysicsExpressions.frameMetric(spatialFrame);
        Expression eGrad = PhysicsExpressions.velocityMetric(sdim, spatialFrame, velRef);
        Expression h = new Expression("h" + labels);
        Expression rho = m.getVariable(TransportDB.Var.rho);
        Expression mu = m.getVariable(TransportDB.Var.mu);
        Expression muT = m.getVariable(TransportDB.Var.muT);
        Expression sigmak = m.getVariable(TransportDB.Var.lowResigmak);
        Expression sigmaeps = m.getVariable(TransportDB.Var.lowResigmaeps);
        Expression Ceps1 = m.getVariable(TransportDB.Var.lowReCeps1);
        Expression Ceps2 = m.getVariable(TransportDB.Var.lowReCeps2);
        Expression gammaT = m.getVariable(TransportDB.Var.gammaT);
        Expression Pk = m.getVariable(TransportDB.Var.Pk);
        Expression f_eps = m.getVariable(TransportDB.Var.f_ep);
        Expression muT_sigmak = mu.plus(muT.divide(sigmak));
        Expression muT_sigmaeps = mu.plus(muT.divide(sigmaeps));
        Expression u2norm = PhysicsExpressions.fieldNorm(context, m, u2);
        Expression v2norm = PhysicsExpressions.fieldNorm(context, m, v2);
        // Stays the literal 0 for incompressible flow, so every later use of divU23 (residuals,
        // tau, Ueq terms) drops out without extra branching.
        Expression divU23 = new Expression("0");
        // The divergence term only enters for compressible flow
        if (bCompressibleFlow) {
            divU23 = new Expression(velRef.divergence(sdim).times("2/3"));
        }
        // Isotropic diffusion is enabled by the delidRANS switch, independent of the streamline
        // and crosswind flags.
        if (context.getModelApplProp(TransportDB.Res.RANSStabilization.name()).isActive(TransportDB.Var.delidRANS.name())) {
            Expression lim = m.defineVariable(TransportDB.Var.delidRANS, new Expression(context.getModelApplProp(TransportDB.Res.RANSStabilization.name()).getString(TransportDB.Var.delidRANS.name())), spacialSel, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.standard});
            // rho times max(Pk - (2/3 div u) k, sqrt(0)), which is clamped at zero; e.g. Pk = 5
            // and divU23*k = 7 gives max(-2, 0) = 0, so no isotropic diffusion is added there.
            Expression max_Pk = rho.times(ExprUtil.call("max", new Expression[]{Pk.minus(divU23.times(u2)), new Expression("0").apply("sqrt")}));
            // The tuning factor delidRANS is scaled by 1/sqrt(frame) and by the production term,
            // which is wrapped in nojac.
            Expression mu_t_k = lim.divide(new Expression(frame).apply("sqrt")).times(max_Pk.apply("nojac"));
            m.defineVariable(TransportDB.Var.isovisc_keps, mu_t_k, spacialSel, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.standard});
        }
        // Strong residual of the k equation: rho dk/dt minus (mu + muT/sigmak) times the Laplacian
        // of k, plus rho gammaT k minus Pk, plus convection rho u·grad k.
        Expression res_k = rho.times(u2.timeDerivative(context.getSDim(m.getComponent()))).minus(muT_sigmak.times(u2.grad(sdim).divergence(sdim))).plus(rho.times(gammaT).times(u2).minus(Pk)).plus(rho.times(velRef).dot(u2.grad(sdim)));
        // Same structure for epsilon, with sink Ceps2 f_eps rho gammaT eps and source Ceps1 gammaT
        // Pk.
        Expression res_ep = rho.times(v2.timeDerivative(context.getSDim(m.getComponent()))).minus(muT_sigmaeps.times(v2.grad(sdim).divergence(sdim))).plus(Ceps2.times(f_eps).times(rho).times(gammaT).times(v2)).plus(rho.times(velRef).dot(v2.grad(sdim))).minus(Ceps1.times(gammaT).times(Pk));
        // Compressible flow adds the dilatation terms rho (2/3 div u) k and Ceps1 rho (2/3 div u)
        // eps.
        if (bCompressibleFlow) {
            res_k = res_k.plus(rho.times(divU23).times(u2));
            res_ep = res_ep.plus(Ceps1.times(rho).times(divU23).times(v2));
        }
        // The epsilon residual is replaced by 0 wherever the wall expression holds, while the k
        // residual is kept everywhere.
        Expression res_ep_bc = ExprUtil.call("if", new Expression[]{new Expression(isWallExpr), new Expression("0"), res_ep});
        Expression res_k_ll = m.defineVariable(TransportDB.Var.res_k, res_k, spacialSel, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.standard});
        Expression res_ep_ll = m.defineVariable(TransportDB.Var.res_ep, res_ep_bc, spacialSel, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.standard});
        // tau_k and tau_ep are defined when either streamline or crosswind diffusion is on; the
        // streamline branch below reads them back, so this condition must cover that flag.
        if (context.getModelApplProp(TransportDB.Res.RANSStabilization.name()).getParamValue(TransportDB.Res.RANSCrosswindDiffusion.name()).getString().equals("1") || context.getModelApplProp(TransportDB.Res.RANSStabilization.name()).getParamValue(TransportDB.Res.RANSStreamlineDiffusion.name()).getString().equals("1")) {
            Expression divUtemp = rho.times(divU23.plus(gammaT));
            Expression Ut = Ceps2.times(f_eps).times(rho).times(gammaT).plus(Ceps1.times(rho).times(divU23));
            // tau denominator for k: 4 rho^2 eGrad + (2 (mu + muT/sigmak) / |k|)^2 frame + (rho
            // (divU23 + gammaT))^2; the epsilon version swaps in sigmaeps, |eps| and the epsilon
            // reaction coefficient Ut.
            Expression tauTemp = rho.pow("2").times("4").times(eGrad).plus(muT_sigmak.times("2").divide(u2norm).pow("2").times(frame)).plus(divUtemp.pow("2"));
            Expression tauTempEps = rho.pow("2").times("4").times(eGrad).plus(muT_sigmaeps.times("2").divide(v2norm).pow("2").times(frame)).plus(Ut.pow("2"));
            if (isTransientStudy) {
                // Effective squared time scale: the larger of timestep^2 and 2.5e-3 divided by
                // (eGrad + ((mu + muT)/rho)^2 frame + reaction^2/4).
                Expression max_mesh_time_k = ExprUtil.call("max", new Expression[]{new Expression("timestep").pow("2"), eGrad.plus(mu.plus(muT).divide(rho).pow("2").times(frame)).plus(divUtemp.pow("2").divideBy("4")).inverse().times("2.5e-3")});
                Expression max_mesh_time_eps = ExprUtil.call("max", new Expression[]{new Expression("timestep").pow("2"), eGrad.plus(mu.plus(muT).divide(rho).pow("2").times(frame)).plus(Ut.pow("2").divideBy("4")).inverse().times("2.5e-3")});
                // Transient studies add (2 rho)^2 divided by that time scale, which shrinks tau;
                // stationary studies use the spatial terms alone.
                tauDenomK = tauTemp.plus(rho.times("2").pow("2").divide(max_mesh_time_k));
                tauDenomEps = tauTempEps.plus(rho.times("2").pow("2").divide(max_mesh_time_eps));
            } else {
                tauDenomK = tauTemp;
                tauDenomEps = tauTempEps;
            }
            // tau = 1/sqrt(denominator); both are wrapped in nojac when stored.
            Expression tau_k = new Expression("1").divide(tauDenomK.apply("sqrt"));
            Expression tau_eps = new Expression("1").divide(tauDenomEps.apply("sqrt"));
            m.defineVariable(TransportDB.Var.tau_k, tau_k.apply("nojac"), spacialSel, varInfoDummy);
            Expression tau_eps_bc = ExprUtil.call("if", new Expression[]{new Expression(isWallExpr), new Expression("0"), tau_eps});
            m.defineVariable(TransportDB.Var.tau_ep, tau_eps_bc.apply("nojac"), spacialSel, varInfoDummy);
        }
        // Streamline diffusion: test-function operator times tau times residual, separately for k
        // and epsilon.
        if (context.getModelApplProp(TransportDB.Res.RANSStabilization.name()).getParamValue(TransportDB.Res.RANSStreamlineDiffusion.name()).getString().equals("1")) {
            Expression tau_ep_ll = m.getVariable(TransportDB.Var.tau_ep);
            Expression tau_k_ll = m.getVariable(TransportDB.Var.tau_k);
            // Adjoint-like operator applied to the k test function: the reaction coefficient rho
            // (divU23 + gammaT) plus convection along the test gradient.
            Expression test_res_k = rho.times(divU23.plus(gammaT)).times(u2.test()).simplify();
            Expression test_res_ep = rho.times(f_eps).times(gammaT).times(Ceps2).plus(Ceps1.times(rho).times(divU23)).times(v2.test()).simplify();
            // In a moving frame the convective part is built from velRef.grad over
            // sdim.meshFrameDim() instead of velRef itself.
            if (sdim.isMovingFrame()) {
                test_res_k = test_res_k.plus(rho.times(velRef.grad(sdim.meshFrameDim())).dot(u2.test().grad(sdim)));
                test_res_ep = test_res_ep.plus(rho.times(velRef.grad(sdim.meshFrameDim())).dot(v2.test().grad(sdim)));
            } else {
                test_res_k = test_res_k.plus(rho.times(velRef).dot(u2.test().grad(sdim)));
                test_res_ep = test_res_ep.plus(rho.times(velRef).dot(v2.test().grad(sdim)));
            }
            Expression test_res_k_ll = m.defineVariable(TransportDB.Var.test_res_k, test_res_k, spacialSel, varInfoDummy);
            Expression test_res_ep_bc = ExprUtil.call("if", new Expression[]{new Expression(isWallExpr), new Expression("0"), test_res_ep});
            Expression test_res_ep_ll = m.defineVariable(TransportDB.Var.test_res_ep, test_res_ep_bc, spacialSel, varInfoDummy);
            // Combines the stored variables test_res_k, tau_k and res_k, then expands the result
            // to the maximum space dimension.
            Expression streamlinek = test_res_k_ll.times(tau_k_ll).times(res_k_ll).simplify().expandDim(context.getSDim(m.getComponent()), context.getSDimMax());
            m.defineVariable(TransportDB.Var.streamlinek, streamlinek, spacialSel, varInfoDummy);
            Expression streamlineep = test_res_ep_ll.times(tau_ep_ll).times(res_ep_ll).simplify().expandDim(context.getSDim(m.getComponent()), context.getSDimMax());
            m.defineVariable(TransportDB.Var.streamlineep, streamlineep, spacialSel, varInfoDummy);
        }
        // Crosswind diffusion adds gradient-dependent diffusion scaled by a shock-capturing style
        // indicator phi.
        if (context.getModelApplProp(TransportDB.Res.RANSStabilization.name()).getParamValue(TransportDB.Res.RANSCrosswindDiffusion.name()).getString().equals("1")) {
            Expression gij = m.getVariable(TransportDB.Var.gij);
            Expression gijij = m.getVariable(TransportDB.Var.gijij);
            Expression length_ss = PhysicsExpressions.lengthScale(spatialFrame, context.getSDimMax() == 3);
            Expression u2grad = u2.grad(sdim);
            Expression u2gradT = u2grad.transpose().dot(gij).dot(u2grad);
            // Ratio of |grad k|^2 to its gij-weighted form; sqrt(eps) in the numerator and
            // sqrt(eps gijij) in the denominator keep it defined when the gradient vanishes.
            Expression test_res_k = u2grad.dot(u2grad).plus(new Expression("eps").apply("sqrt")).divide(u2gradT.plus(new Expression("eps").times(gijij).apply("sqrt")));
            Expression v2grad = v2.grad(sdim);
            Expression v2gradT = v2grad.transpose().dot(gij).dot(v2grad);
            Expression test_res_eps = v2grad.dot(v2grad).plus(new Expression("eps").apply("sqrt")).divide(v2gradT.plus(new Expression("eps").times(gijij).apply("sqrt")));
            Expression CmuL1 = m.getVariable(TransportDB.Var.C_mu);
            Expression lsubstar = m.getVariable(TransportDB.Var.lsubstar);
            // Length lh is the larger of lsubstar and the mesh size h, used to form lower bounds
            // for the gradient norms.
            Expression lh = ExprUtil.call("max", new Expression[]{lsubstar, h});
            Expression lsub2 = mu.times("0.5").divide(rho.times(lh)).pow("2");
            Expression lsub3 = mu.times("0.5").divide(rho.times(lh)).pow("3").times("0.01").times(CmuL1).divide(lh);
            // Normalizing gradient norm bounded below by lsub2/h (lsub3/h for epsilon), so the phi
            // quotients below avoid a zero denominator whenever these bounds are positive.
            Expression test_res_k_res = ExprUtil.call("max", new Expression[]{u2grad.norm(), lsub2.divide(h)});
            Expression test_res_eps_res = ExprUtil.call("max", new Expression[]{v2grad.norm(), lsub3.divide(h)});
            // Equivalent velocity sqrt((eGrad + (gammaT + divU23)^2/4)/length_ss); Ueqep uses the
            // epsilon reaction coefficient f_eps gammaT Ceps2 + Ceps1 divU23.
            Expression Ueqk = eGrad.plus(gammaT.plus(divU23).pow("2").divideBy("4")).divide(length_ss).apply("sqrt");
            Expression Ueqep = eGrad.plus(f_eps.times(gammaT).times(Ceps2).plus(Ceps1.times(divU23)).pow("2").divideBy("4")).divide(length_ss).apply("sqrt");
            Expression Ueqk_ll = m.defineVariable(TransportDB.Var.Ueqk, Ueqk, spacialSel, varInfoDummy);
            Expression Ueqep_ll = m.defineVariable(TransportDB.Var.Ueqep, Ueqep, spacialSel, varInfoDummy);
            // Inverse diffusive time scale rho |k| / 2 / (mu + muT/sigmak) / length_ss; transient
            // studies take the smaller of it and timestep, e.g. 50 and 0.01 give 0.01.
            Expression dtkinv = rho.times(u2norm).divideBy("2").divide(mu.plus(muT.divide(sigmak))).divide(length_ss);
            if (isTransientStudy) {
                dtkinv = ExprUtil.call("min", new Expression[]{dtkinv, new Expression("timestep")});
            }
            Expression cku = Ueqk_ll.times(length_ss.apply("sqrt")).times(dtkinv);
            // Capped at 1: cku = 3 becomes 1, cku = 0.4 stays 0.4.
            Expression cku_ll = ExprUtil.call("min", new Expression[]{new Expression("1"), cku});
            Expression dtepinv = rho.times(v2norm).divideBy("2").divide(mu.plus(muT.divide(sigmaeps))).divide(length_ss);
            if (isTransientStudy) {
                dtepinv = ExprUtil.call("min", new Expression[]{dtepinv, new Expression("timestep")});
            }
            Expression ceu = Ueqep_ll.times(length_ss.apply("sqrt")).times(dtepinv);
            Expression ceu_ll = ExprUtil.call("min", new Expression[]{new Expression("1"), ceu});
            // ck_RANS comes from the stabilization property and is defined on the whole
            // application-mode selection, not only the feature selection.
            Expression ck_RANS = m.defineVariable(TransportDB.Var.ck_RANS, new Expression(context.getModelApplProp(TransportDB.Res.RANSStabilization.name()).getString(TransportDB.Var.ck_RANS.name())), context.getModelApplMode().selection(), new Appl2Model.VarAssign[]{Appl2Model.VarAssign.standard});
            // phi = 0.5 sqrt((res_k/(rho test_res_k_res) cku)^2 + (res_ep/(rho test_res_eps_res)
            // ceu)^2), with the epsilon part dropped on walls.
            Expression phi = res_k_ll.divide(rho.times(test_res_k_res)).times(cku_ll).pow("2").plus(ExprUtil.call("if", new Expression[]{new Expression(isWallExpr), new Expression("0"), res_ep_ll.divide(rho.times(test_res_eps_res)).times(ceu_ll).pow("2")})).apply("sqrt").times("0.5");
            // Added diffusion coefficient: half of min(ck_RANS phi, Ueqk) times the smaller of
            // sqrt of the gradient ratio and a cell-Peclet-like term; wrapped in nojac.
            Expression ueq_k_limit = new Expression("0.5").times(ExprUtil.call("min", new Expression[]{ck_RANS.times(phi), Ueqk_ll})).times(ExprUtil.call("min", new Expression[]{test_res_k.apply("sqrt"), rho.times(u2norm).times(Ueqk_ll).divideBy("2").divide(mu.plus(muT.divide(sigmak)))})).apply("nojac");
            Expression ueq_eps_limit = new Expression("0.5").times(ExprUtil.call("min", new Expression[]{ck_RANS.times(phi), Ueqep_ll})).times(ExprUtil.call("min", new Expression[]{test_res_eps.apply("sqrt"), rho.times(v2norm).times(Ueqep_ll).divideBy("2").divide(mu.plus(muT.divide(sigmaeps)))})).apply("nojac");
            // Weak crosswind form rho coefficient (gij grad k)·grad(test k), expanded to the
            // maximum space dimension.
            Expression crosswindk = gij.times(u2.grad(sdim)).dot(u2.test().grad(sdim)).times(rho).times(ueq_k_limit).expandDim(sdim, context.getSDimMax());
            Expression crosswindep = gij.times(v2.grad(sdim)).dot(v2.test().grad(sdim)).times(rho).times(ueq_eps_limit).expandDim(sdim, context.getSDimMax());
            m.defineVariable(TransportDB.Var.crosswindk, crosswindk, spacialSel, varInfoDummy);
            m.defineVariable(TransportDB.Var.crosswindep, crosswindep, spacialSel, varInfoDummy);
        }
    }

    /**
     * Adds the stabilization terms defined in defineVariables to the weak form, using the same
     * turbulence-model and dependent-variable guards so both methods agree on when to act.
     */
    public void defineEquations(Appl2Model m, AppContext context, PhysicsFeature feature) {
        TurbModelEnum.RANSModel turbModel = TurbModelEnum.RANSModel.none;
        if (context.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
            turbModel = ((TurbulenceProperty) context.getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(context);
        }
        if (turbModel != TurbModelEnum.RANSModel.lowRekeps) {
            return;
        }
        VariableRef velRef = m.getDependentVariable(PhysicalQuantityID.VELOCITY, new String[0]);
        VariableRef u2 = m.getDependentVariable(PhysicalQuantityID.TURBULENTKINETICENERGY, new String[0]);
        VariableRef v2 = m.getDependentVariable(PhysicalQuantityID.TURBULENTDISSIPATIONRATE, new String[0]);
        if (u2 == null || v2 == null || velRef == null) {
            return;
        }
        String isWallExpr = TransportExpressions.getWallBoundaryName(m, true);
        LocalSelection spacialSel = feature.selection();
        // The crosswind epsilon term is zeroed on walls before summing; the k term is added
        // unchanged.
        if (context.getModelApplProp(TransportDB.Res.RANSStabilization.name()).getParamValue(TransportDB.Res.RANSCrosswindDiffusion.name()).getString().equals("1")) {
            Expression crosswindk = m.getVariable(TransportDB.Var.crosswindk);
            Expression crosswindep_bc = ExprUtil.call("if", new Expression[]{new Expression(isWallExpr), new Expression("0"), m.getVariable(TransportDB.Var.crosswindep)});
            m.addWeakContribution(crosswindep_bc.plus(crosswindk).simplify(), spacialSel, new boolean[0]);
        }
        // Streamline k and epsilon terms are added as separate contributions, with the epsilon one
        // again zeroed on walls.
        if (context.getModelApplProp(TransportDB.Res.RANSStabilization.name()).getParamValue(TransportDB.Res.RANSStreamlineDiffusion.name()).getString().equals("1")) {
            Expression streamlinek = m.getVariable(TransportDB.Var.streamlinek);
            m.addWeakContribution(streamlinek, spacialSel, new boolean[0]);
            Expression streamlineep = m.getVariable(TransportDB.Var.streamlineep);
            Expression streamlineep_bc = ExprUtil.call("if", new Expression[]{new Expression(isWallExpr), new Expression("0"), streamlineep});
            m.addWeakContribution(streamlineep_bc, spacialSel, new boolean[0]);
        }
        // Isotropic diffusion: isovisc_keps times grad(field)·grad(test) for both k and epsilon.
        if (context.getModelApplProp(TransportDB.Res.RANSStabilization.name()).isActive(TransportDB.Var.delidRANS.name())) {
            Expression grad_u2_sq = u2.grad(context.getSDim(m.getComponent()));
            Expression grad_v2_sq = v2.grad(context.getSDim(m.getComponent()));
            Expression grad_u2__2_sq = u2.test().grad(context.getSDim(m.getComponent()));
            Expression grad_v2__2_sq = v2.test().grad(context.getSDim(m.getComponent()));
            Expression isovisc_keps = m.getVariable(TransportDB.Var.isovisc_keps);
            Expression iso_visc_k = isovisc_keps.times(grad_u2_sq.dot(grad_u2__2_sq)).expandDim(context.getSDim(m.getComponent()), context.getSDimMax()).simplify();
            Expression iso_visc_eps = isovisc_keps.times(grad_v2_sq.dot(grad_v2__2_sq)).expandDim(context.getSDim(m.getComponent()), context.getSDimMax()).simplify();
            // Unlike the other branches, here the wall condition removes the k contribution as
            // well as the epsilon one.
            Expression constr = ExprUtil.call("if", new Expression[]{new Expression(isWallExpr), new Expression("0"), iso_visc_eps.plus(iso_visc_k)});
            m.addWeakContribution(constr, spacialSel, new boolean[0]);
        }
    }
}
