/*
 * Builds a k-omega RANS turbulence model as weak-form equations for turbulent kinetic energy and
 * specific dissipation rate. defineVariables defines the derived quantities on the feature
 * selection: mixing length, turbulent viscosity muT, the two limiter coefficients, the production
 * terms Pk and Pom, the linearised sink coefficients and the initial values. defineEquations reads
 * these back by name through model.getVar and assembles diffusion, time, convection and source
 * terms for each equation. Both methods do nothing unless velocity, k and omega are all dependent
 * variables, and compressibility and the projection method, read from the application context,
 * change the terms.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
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
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportAnalysisOperationProvider;
import com.zentaria.transport.util.TransportDB;

public class KOmegaTurbulenceModel
implements ModelHook,
PhysicsHook {
    public void defineEquations(Appl2Model model, AppContext appctx, PhysicsFeature feat) {
        // Under the projection method the convective velocity is the corrected velocity rather
        // than the coupled one.
        boolean isProjMethod = this.isProjectionMethod(appctx);
        VariableRef rans_k_ref = model.getDependentVariable(PhysicalQuantityID.TURBULENTKINETICENERGY, new String[0]);
        VariableRef rans_om_ref = model.getDependentVariable(PhysicalQuantityID.SPECIFICDISSIPATIONRATE, new String[0]);
        VariableRef rans_u_ref = model.getDependentVariable(PhysicalQuantityID.VELOCITY, new String[0]);
        if (rans_k_ref != null && rans_om_ref != null && rans_u_ref != null) {
            VariableRef rans_u_uncoupled_ref = rans_u_ref;
            if (isProjMethod) {
                rans_u_uncoupled_ref = model.getDependentVariable(PhysicalQuantityID.CORRECTEDVELOCITY, new String[0]);
            }
            LocalSelection sel = feat.selection();
            SpaceDim nSDim = appctx.getSDim(model.getComponentContext());
            Expression SCOM_k_pr_ref = model.getVar(TransportDB.Var.mu);
            Expression rho_pr_ref = model.getVar(TransportDB.Var.rho);
            Expression mut_ref = model.getVar(TransportDB.Var.muT);
            Expression sigma_star_k_ref = model.getVar(TransportDB.Var.sigmaks);
            Expression sigma_star_om_ref = model.getVar(TransportDB.Var.sigmaom);
            Expression P_k_ref = model.getVar(TransportDB.Var.Pk);
            Expression P_om_ref = model.getVar(TransportDB.Var.Pom);
            Expression SC_k_ref = model.getVar(TransportDB.Var.linSCk);
            Expression SC_om_ref = model.getVar(TransportDB.Var.linSCom);
            Expression Grad_rans_k_ref = rans_k_ref.grad(nSDim);
            Expression Grad_rans_om_ref = rans_om_ref.grad(nSDim);
            // Effective diffusivity is mu plus muT scaled by the equation's sigma coefficient,
            // applied to the gradient; the same molecular mu is used for both k and omega.
            Expression Diff_k_ref = SCOM_k_pr_ref.plus(mut_ref.times(sigma_star_k_ref)).times(Grad_rans_k_ref);
            Expression Diff_om_ref = SCOM_k_pr_ref.plus(mut_ref.times(sigma_star_om_ref)).times(Grad_rans_om_ref);
            // Diffusion enters as minus the test-function gradient dotted with the flux, the
            // integrated-by-parts form of the divergence term.
            Expression eq1 = rans_k_ref.test().grad(nSDim).dot(Diff_k_ref).negate();
            Expression eq2 = rans_om_ref.test().grad(nSDim).dot(Diff_om_ref).negate();
            // Time-derivative terms are added only when a transient analysis is present; otherwise
            // the equations stay stationary.
            if (model.hasAnalysis(new AnalysisID[]{ComAnalysisID.Transient})) {
                eq1 = eq1.minus(rho_pr_ref.times(rans_k_ref.timeDerivative(appctx.getSDim(model.getComponentContext()))).times(rans_k_ref.test()));
                eq2 = eq2.minus(rho_pr_ref.times(rans_om_ref.timeDerivative(appctx.getSDim(model.getComponentContext()))).times(rans_om_ref.test()));
            }
            Expression Conv_k_ref = eq1.minus(rho_pr_ref.times(rans_u_uncoupled_ref.dot(Grad_rans_k_ref)).times(rans_k_ref.test()));
            Expression Conv_om_ref = eq2.minus(rho_pr_ref.times(rans_u_uncoupled_ref.dot(Grad_rans_om_ref)).times(rans_om_ref.test()));
            // Source is Pk plus linSCk times k; because linSCk is defined with a negative sign,
            // this part acts as a sink proportional to k, and likewise for omega.
            eq1 = Conv_k_ref.plus(P_k_ref.plus(SC_k_ref.times(rans_k_ref)).times(rans_k_ref.test()));
            eq2 = Conv_om_ref.plus(P_om_ref.plus(SC_om_ref.times(rans_om_ref)).times(rans_om_ref.test()));
            model.addWeakContribution(eq1, sel, new boolean[]{true});
            model.addWeakContribution(eq2, sel, new boolean[]{true});
        }
    }

    public void finish(Appl2Model model, AppContext appctx, PhysicsFeature feat) {
    }

    /**
     * Defines every derived variable the equations read, all restricted to the feature selection;
     * nothing is defined unless velocity, k and omega exist.
     */
    public void defineVariables(Appl2Model model, AppContext appctx, PhysicsFeature feat) {
        Selection selection = feat.selection();
        SpaceDim nSDim = appctx.getSDim(model.getComponentContext());
        boolean isCompressible = this.isCompressible(appctx);
        // Swirl counts only when the property exists and its parameter string is exactly "1".
        boolean swirlFlow = appctx.getProp(TransportDB.Res.SwirlFlow.name()) != null && appctx.getModelApplProp(TransportDB.Res.SwirlFlow.name()).getParamValue(TransportDB.Res.SwirlFlow.name()).getString().equals("1");
        VariableRef vel_ref = model.getDependentVariable(PhysicalQuantityID.VELOCITY, new String[0]);
        VariableRef k = model.getDependentVariable(PhysicalQuantityID.TURBULENTKINETICENERGY, new String[0]);
        VariableRef om = model.getDependentVariable(PhysicalQuantityID.SPECIFICDISSIPATIONRATE, new String[0]);
        if (vel_ref != null && k != null && om != null) {
            Expression rho = model.getVar(TransportDB.Var.rho);
            Expression mu = model.getVar(TransportDB.Var.mu);
            Expression Grad_vel = vel_ref.grad(nSDim);
            Expression div_vel = vel_ref.divergence(nSDim);
            Expression beta0 = model.getVar(TransportDB.Var.beta0);
            Expression beta0star = model.getVar(TransportDB.Var.beta0s);
            Expression alpha = model.getVar(TransportDB.Var.alphakom);
            Expression l_mix_lim = null;
            if (!feat.isActive(TransportDB.Var.l_mix_lim.name())) {
                // default limit: smallest extent of the geometry's bounding box
                GeomSequence geom = model.getModelNode().geom(selection.geom());
                double[] bb = geom.getBoundingBox();
                double mim = Double.MAX_VALUE;
                // The bounding box holds min/max pairs per axis; e.g. {0, 2, 0, 0.5} gives extents
                // 2 and 0.5, so mim = 0.5 before scaling. With an empty box mim stays
                // Double.MAX_VALUE.
                for (int i = 0; i < bb.length; i += 2) {
                    double dim = bb[i + 1] - bb[i];
                    if (mim > dim) {
                        mim = dim;
                    }
                }
                mim *= geom.geomScaleFactor();
                String vmax = "" + mim;
                Expression vmaxExpr = new Expression(vmax);
                l_mix_lim = model.defineVariable(TransportDB.Var.l_mix_lim, vmaxExpr, feat.selection(), new Appl2Model.VarAssign[]{Appl2Model.VarAssign.noPlot});
            } else {
                l_mix_lim = model.defineParamVariable(TransportDB.Var.l_mix_lim.name(), feat, model.newVariableInfo().doPlot(false));
            }
            // Clipped copies keep square roots and the sinks defined when the solver overshoots to
            // negative k or omega; om_small also bounds omega below by sqrt(eps) so it can be a
            // divisor.
            Expression k_zero = ExprUtil.function("max", new Expression[]{k, new Expression("0")});
            Expression om_zero = ExprUtil.function("max", new Expression[]{om, new Expression("0")});
            Expression om_small = ExprUtil.function("max", new Expression[]{om, new Expression("sqrt(eps)")});
            Expression Grad_k = k.grad(nSDim);
            Expression Grad_omega = om.grad(nSDim);
            // derivU is the antisymmetric (rotation) part and derivUT the symmetric (strain-rate)
            // part of the velocity gradient.
            Expression derivU = Grad_vel.minus(Grad_vel.transpose());
            derivU = derivU.times("0.5");
            Expression derivUT = Grad_vel.plus(Grad_vel.transpose());
            derivUT = derivUT.times("0.5");
            // For compressible flow the trace is removed from the strain rate by subtracting one
            // third of the divergence on the diagonal.
            if (isCompressible) {
                Expression A_model = ExprUtil.identity(3, new SpaceDim[]{appctx.getSDim(model.getComponentContext())});
                derivUT = derivUT.minus(div_vel.times("1/3").times(A_model));
            }
            // S:S is floored at eps before the square root, so s_plus is strictly positive and A
            // below never divides by zero.
            Expression s_plus = ExprUtil.function("max", new Expression[]{derivUT.ddot(derivUT), new Expression("eps")}).apply("sqrt");
            Expression A = null;
            // Any non-3D case without swirl uses a factor built from sqrt(2) and 3; 3D or swirling
            // cases use sqrt(1/6); both vary inversely with s_plus.
            A = nSDim.getType() != SDimType.THREED && !swirlFlow ? new Expression("2").apply("sqrt").divide(s_plus).divideBy("3") : new Expression("1").divideBy("6").apply("sqrt").divide(s_plus);
            Expression min1 = ExprUtil.function("min", new Expression[]{k_zero.apply("sqrt").divide(om_small), k_zero.apply("sqrt").times(A)});
            // Mixing length is the smallest of sqrt(k)/omega, sqrt(k)·A and l_mix_lim, so it never
            // exceeds the limit.
            Expression min2 = ExprUtil.function("min", new Expression[]{min1, l_mix_lim});
            min2 = min2.apply("nojac");
            Expression l_mix = model.defineVariable(TransportDB.Var.lsubstar, min2, selection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.noPlot});
            Expression mtot = rho.times(l_mix.times(k_zero.apply("sqrt")));
            mtot = mtot.apply("nojac");
            Expression mut = model.defineVariable(TransportDB.Var.muT, mtot, selection, new Appl2Model.VarAssign[0]);
            // Dividing by max(muT, 0.1·mu) keeps this ratio finite where muT vanishes; e.g. muT =
            // 0 and mu = 1e-3 gives rho/1e-4.
            Expression SCOM_k_ref = rho.divide(ExprUtil.function("max", new Expression[]{mut, mu.times("0.1")}));
            Expression dvol_ref = l_mix.pow("2").times(SCOM_k_ref).pow("3");
            Expression Xiom_exp = derivU.ddot(derivU.dot(derivUT).transpose()).divide(beta0star.pow("3")).times(dvol_ref).apply("abs");
            Expression Xiom_ref = model.defineVariable(TransportDB.Var.Xiom, Xiom_exp, selection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.noPlot});
            // Omega limiter (1 + 70·Xiom)/(1 + 80·Xiom): Xiom = 0 gives 1 and Xiom = 1 gives
            // 71/81, so betaom falls from beta0 toward 7/8 of it as Xiom grows.
            Expression denom540 = Xiom_ref.times("70").plus("1");
            Expression denom556 = Xiom_ref.times("80").plus("1");
            Expression f3om_exp = denom540.divide(denom556);
            Expression f3om_ref = beta0.times(f3om_exp).apply("nojac");
            f3om_ref = model.defineVariable(TransportDB.Var.betaom, f3om_ref, selection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.noPlot});
            Expression Xik_exp = Grad_k.dot(Grad_omega).times(dvol_ref);
            Expression Xik_ref = model.defineVariable(TransportDB.Var.Xik, Xik_exp, selection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.noPlot});
            Expression denom548 = Xik_ref.pow("2").times("680").plus("1");
            Expression denom564 = Xik_ref.pow("2").times("400").plus("1");
            Expression f3k_exp = denom548.divide(denom564);
            // k limiter is 1 for negative Xik, otherwise (1 + 680·Xik²)/(1 + 400·Xik²); e.g. Xik =
            // 0.1 gives 7.8/5 = 1.56, tending to 1.7 for large Xik.
            Expression Chi_k_cond = ExprUtil.function("if", new Expression[]{Xik_ref.binaryOp("<", new Expression("0")), new Expression("1"), f3k_exp});
            Expression f3k_ref = beta0star.times(Chi_k_cond).apply("nojac");
            f3k_ref = model.defineVariable(TransportDB.Var.betaStar, f3k_ref, selection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.noPlot});
            Expression Pk = mut.times(Grad_vel.ddot(Grad_vel.plus(Grad_vel.transpose())));
            if (isCompressible) {
                Pk = Pk.minus(mut.times("2/3").times(div_vel.pow("2")));
            }
            // Production is clipped at zero so it can only add turbulent energy.
            Expression Pk_pr_ref = ExprUtil.function("max", new Expression[]{Pk, new Expression("0")});
            model.defineVariable(TransportDB.Var.Pk, Pk_pr_ref.apply("nojac"), selection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.noPlot});
            // Coefficient of k in the sink: defineEquations multiplies linSCk by k, so after the
            // sign flip below the term removes rho·SCOM_k_ref·k+·betaStar times k.
            Expression SC_k_pr_ref = rho.times(SCOM_k_ref).times(k_zero).times(f3k_ref);
            if (isCompressible) {
                SC_k_pr_ref = new Expression(rho.times("2/3").times(vel_ref.divergence(nSDim))).plus(SC_k_pr_ref);
            }
            SC_k_pr_ref = SC_k_pr_ref.negate().apply("nojac");
            model.defineVariable(TransportDB.Var.linSCk, SC_k_pr_ref, selection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.noPlot});
            // Omega production scales the clipped k production by alpha and by rho/max(muT,
            // 0.1·mu).
            Expression Pom_pr_ref = alpha.times(SCOM_k_ref).times(Pk_pr_ref).apply("nojac");
            model.defineVariable(TransportDB.Var.Pom, Pom_pr_ref, selection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.noPlot});
            Expression SC_omega_pr = rho.times(f3om_ref).times(om_zero);
            if (isCompressible) {
                SC_omega_pr = new Expression("2/3").times(vel_ref.divergence(nSDim)).times(alpha).times(rho).plus(SC_omega_pr);
            }
            SC_omega_pr = SC_omega_pr.negate().apply("nojac");
            model.defineVariable(TransportDB.Var.linSCom, SC_omega_pr, selection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.noPlot});
            // Index 0 holds the k initial value and index 1 the omega initial value; l_mix_lim is
            // already defined at this point, which computeInitialValues needs.
            Expression[] defaultkom = this.computeInitialValues(model, appctx, feat);
            model.defineVariable(TransportDB.Var.kinit, defaultkom[0], selection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.noPlot});
            model.defineVariable(TransportDB.Var.omInit, defaultkom[1], selection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.noPlot});
        }
    }

    protected boolean isCompressible(AppContext appCtx) {
        // Compressible only when the compressibility property is present and its value names
        // CompressibleMALT03; any other value counts as incompressible.
        if (appCtx.getProp(TransportDB.Res.CompressibilityProperty.name()) != null && appCtx.getModelApplProp(TransportDB.Res.CompressibilityProperty.name()).getParamValue(TransportDB.Res.Compressibility.name()).getString().equals(TransportDB.Res.CompressibleMALT03.name())) {
            return true;
        }
        return false;
    }

    protected boolean isProjectionMethod(AppContext appCtx) {
        // With no equation-form operation the projection method counts as off.
        if (appCtx.getEquationFormOperation() != null && appCtx.getEquationFormOperation().getAnalysisID().equals(TransportAnalysisOperationProvider.TransportAnalysisID.ProjectionMethod)) {
            return true;
        }
        return false;
    }

    protected Expression[] computeInitialValues(Appl2Model model, AppContext appctx, PhysicsFeature feat) {
        Expression[] rv = new Expression[2];
        Expression rho = model.getVar(TransportDB.Var.rho);
        Expression mu = model.getVar(TransportDB.Var.mu);
        Expression l_mix_lim = model.getVar(TransportDB.Var.l_mix_lim);
        VariableDataBase pressureQF = new QuantityVariable(PhysicalQuantityID.PRESSURE);
        String pressure_var = ApplFeatureUtil.getVariablePrefix(feat) + pressureQF.name();
        // density evaluated at atmospheric pressure
        Expression pressureE = ExprUtil.function("subst", new Expression[]{rho, new Expression(pressure_var), new Expression("1[atm]")});
        // Transient and transient-initialization studies use k = (mu/(rho_atm·0.1·l_mix_lim))²,
        // others a value 100 times larger; e.g. mu = 1e-3, rho_atm = 1000, l_mix_lim = 0.1 gives
        // 1e-8 or 1e-6.
        if (model.hasAnalysis(new AnalysisID[]{ComAnalysisID.Transient}) || model.hasAnalysis(new AnalysisID[]{TransportAnalysisOperationProvider.TransportAnalysisID.TransientInitialization})) {
            Expression topPart = mu.divide(pressureE.times(l_mix_lim).times("0.1"));
            rv[0] = topPart.pow("2");
        } else {
            Expression topPart = mu.times("10").divide(pressureE.times(l_mix_lim.times("0.1")));
            rv[0] = topPart.pow("2");
        }
        // Omega follows from k as sqrt(k)/(0.1·l_mix_lim); with the numbers above, k = 1e-8 gives
        // 1e-4/0.01 = 0.01.
        rv[1] = rv[0].apply("sqrt").divide(l_mix_lim.times("0.1"));
        return rv;
    }
}
