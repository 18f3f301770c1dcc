/*
 * Solves for the squared slip speed slipvel from the balance between the pressure-driven force and
 * Schiller-Naumann drag. It also offers two helpers that MixtureModelHook uses to compute the slip
 * speed and the drag coefficient Cdrag. The equation reads Cdrag, rho, rhoc and rhod as variables
 * defined by MixtureModelHook, so it works together with that class's Schiller-Naumann branch.
 * When slipvel or the pressure field is absent, nothing is added.
 */
package com.zentaria.transport.physics.boundary.multiphase;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB.Var;

/**
 * Schiller-Naumann slip: the squared slip speed slipvel = |uslip|^2 solves the drag balance
 * 3/4*Cd/d*rhoc*slipvel = |(rho-rhod)/rho*grad(p)|, with Cd = max(24/Rep*(1+0.15*Rep^0.687), 0.44).
 */
public class SlipVelocityHook implements ModelHook {
    public SlipVelocityHook() {
    }

    public void defineEquations(Appl2Model model, AppContext appcon, PhysicsFeature phys) {
        VariableRef slipvel = model.getVariable(PhysicalQuantityID.SLIPVELOCITY, new String[0]);
        VariableRef p = model.getVariable(PhysicalQuantityID.PRESSURE, new String[0]);
        if (slipvel == null || p == null)
            return;
        SpaceDim sdim = appcon.getSDim(model.geometry());
        Expression rho = model.varExpr(Var.rho);
        Expression rhoc = model.varExpr(Var.rhoc);
        Expression rhod = model.varExpr(Var.rhod);
        Expression diam = model.featureExpr(Var.diam.name(), phys, model.varOptions().doPlot(false));
        // Only the magnitude of (rho-rhod)/rho*grad(p) enters, since slipvel is a scalar.
        Expression drive = rho.minus(rhod).divide(rho).times(p.grad(sdim)).norm();
        // drag = 3*Cdrag*rhoc*slipvel/(4*d), which is linear in slipvel and couples back through
        // Cdrag's dependence on the slip speed.
        Expression drag = model.varExpr(Var.Cdrag).times(rhoc).times(slipvel).timesConst("3").divide(diam.timesConst("4"));
        // The residual drive - drag is tested with the slipvel test function, so the solution is
        // the slipvel at which both are equal.
        model.addEquation(drive.minus(drag).times(slipvel.test()), phys.selection(), new boolean[]{true});
    }

    public void finish(Appl2Model model, AppContext appcon, PhysicsFeature phys) {
    }

    /** The slip speed |uslip| from the squared slip velocity field. */
    static Expression slipSpeed(Appl2Model model) {
        VariableRef slipvel = model.getVariable(PhysicalQuantityID.SLIPVELOCITY, new String[0]);
        // slipvel is clamped at eps before the square root, so a negative or zero value yields
        // sqrt(eps) instead of an invalid root or a zero divisor.
        return ExprUtil.func("max", new Expression[]{slipvel, new Expression("eps")}).apply("sqrt");
    }

    /** Schiller-Naumann drag coefficient at the particle Reynolds number rhoc*|uslip|*d/muc. */
    static Expression dragCoefficient(Appl2Model model, Expression diam, Expression rhoc, Expression muc, Expression uslipNorm) {
        // The particle Reynolds number d*rhoc*|uslip|/muc; with the slip speed from slipSpeed it
        // stays positive for positive d, rhoc and muc.
        Expression rep = diam.times(rhoc).times(uslipNorm).divide(muc);
        // Cd = max(24*(1+0.15*Rep^0.687)/Rep, 0.44). Rep = 1 gives 27.6; Rep = 1000 gives about
        // 0.438, so the 0.44 floor applies.
        return ExprUtil.func("max", new Expression[]{rep.powConst("0.687").timesConst("0.15").plusConst("1").timesConst("24").divide(rep), new Expression("0.44")});
    }
}
