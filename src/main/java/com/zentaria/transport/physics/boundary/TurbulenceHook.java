/*
 * Supplies the k-epsilon equations: it defines the turbulent viscosity muT and the production Pk,
 * then builds the weak transport equations for k and ep on the feature's selection. The
 * FeatureHook methods contribute nothing, because the constants rho, C_mu, sigmak, sigmaeps, Ceps1
 * and Ceps2 are only read here as variable expressions. defineEquations reads muT and Pk back by
 * name, so it depends on defineVariables having run for the same selection. Both steps return
 * silently when velocity, k or ep is absent.
 */
package com.zentaria.transport.physics.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB.Var;

/**
 * k-epsilon turbulence of the mixture: turbulent viscosity muT = rho*Cmu*k^2/ep, its production Pk,
 * and the transport equations of k and ep. The model constants come from the turbulence property.
 */
public class TurbulenceHook implements ModelHook, FeatureHook, PhysicsHook {
    public TurbulenceHook() {
    }

    public void defineDependencies(PropertyBuilder pb, AppContext app) {
    }

    public void setDefaults(PropertyBuilder pb, AppContext app) {
    }

    public void defineGroups(PropertyBuilder pb, AppContext app) {
    }

    public void defineParameters(PropertyBuilder pb, AppContext app) {
        // the model constants are declared by the turbulence property
    }

    public void defineOptions(PropertyBuilder pb, AppContext app) {
    }

    public void defineVariables(Appl2Model model, AppContext appcon, PhysicsFeature phys) {
        VariableRef u = model.getVariable(PhysicalQuantityID.VELOCITY, new String[0]);
        VariableRef k = model.getVariable(PhysicalQuantityID.TURBULENTKINETICENERGY, new String[0]);
        VariableRef ep = model.getVariable(PhysicalQuantityID.TURBULENTDISSIPATIONRATE, new String[0]);
        // Without all three fields there is no k-epsilon model to build, so nothing is defined.
        if (u == null || k == null || ep == null)
            return;
        SpaceDim sdim = appcon.getSDim(model.geometry());
        LocalSelection sel = phys.selection();
        Expression rho = model.varExpr(Var.rho);
        // Replaces k at or below eps by eps, so a negative undershoot of k does not feed k^2 into
        // muT.
        Expression kPos = ExprUtil.func("max", new Expression[]{k, new Expression("eps")});
        // Keeps the divisor of muT at least eps, so ep <= 0 cannot make muT infinite or negative.
        Expression epPos = ExprUtil.func("max", new Expression[]{ep, new Expression("eps")});
        // muT = rho*C_mu*kPos^2/epPos. With k = 0 and ep = 0, both are clamped, giving
        // rho*C_mu*eps^2/eps = rho*C_mu*eps.
        Expression muT = model.defineVar(Var.muT, rho.times(model.varExpr(Var.C_mu)).times(kPos.pow("2")).divide(epPos), sel, new Appl2Model.VarAssign[0]);
        Expression gradU = u.grad(sdim);
        // Pk = muT*grad(u):(grad(u)+grad(u)^T), the production from the symmetric velocity
        // gradient.
        model.defineVar(Var.Pk, muT.times(gradU.doubleDot(gradU.plus(gradU.transpose()))), sel, new Appl2Model.VarAssign[0]);
    }

    public void defineEquations(Appl2Model model, AppContext appcon, PhysicsFeature phys) {
        VariableRef u = model.getVariable(PhysicalQuantityID.VELOCITY, new String[0]);
        VariableRef k = model.getVariable(PhysicalQuantityID.TURBULENTKINETICENERGY, new String[0]);
        VariableRef ep = model.getVariable(PhysicalQuantityID.TURBULENTDISSIPATIONRATE, new String[0]);
        if (u == null || k == null || ep == null)
            return;
        SpaceDim sdim = appcon.getSDim(model.geometry());
        boolean isTransient = model.hasAnalysis(new AnalysisID[]{ComAnalysisID.Transient});
        Expression rho = model.varExpr(Var.rho);
        Expression mu = model.varExpr(Var.mu);
        Expression muT = model.varExpr(Var.muT);
        Expression pk = model.varExpr(Var.Pk);
        // Only k is clamped here; it is the divisor of both ep source terms.
        Expression kPos = ExprUtil.func("max", new Expression[]{k, new Expression("eps")});

        // rho*(dk/dt + u.grad(k)) = div((mu+muT/sigmak)*grad(k)) + Pk - rho*ep
        Expression kEq = mu.plus(muT.divide(model.varExpr(Var.sigmak))).times(k.grad(sdim)).dot(k.test().grad(sdim)).negate()
            .minus(rho.times(u.dot(k.grad(sdim))).times(k.test()))
            .plus(pk.minus(rho.times(ep)).times(k.test()));
        // rho*(dep/dt + u.grad(ep)) = div((mu+muT/sigmaeps)*grad(ep)) + Ceps1*ep/k*Pk - Ceps2*rho*ep^2/k
        Expression epEq = mu.plus(muT.divide(model.varExpr(Var.sigmaeps))).times(ep.grad(sdim)).dot(ep.test().grad(sdim)).negate()
            .minus(rho.times(u.dot(ep.grad(sdim))).times(ep.test()))
            .plus(model.varExpr(Var.Ceps1).times(ep).divide(kPos).times(pk)
                .minus(model.varExpr(Var.Ceps2).times(rho).times(ep.pow("2")).divide(kPos)).times(ep.test()));
        // The time derivatives are subtracted only in a transient analysis; a stationary study
        // solves the steady balances.
        if (isTransient) {
            kEq = kEq.minus(rho.times(k.timeDerivative(sdim)).times(k.test()));
            epEq = epEq.minus(rho.times(ep.timeDerivative(sdim)).times(ep.test()));
        }
        model.addEquation(kEq, phys.selection(), new boolean[]{true});
        model.addEquation(epEq, phys.selection(), new boolean[]{true});
    }

    public void finish(Appl2Model model, AppContext appcon, PhysicsFeature phys) {
    }
}
