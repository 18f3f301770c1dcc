/*
 * Builds the boundary velocity ubnd of a slip wall as a symbolic expression and assigns it as a
 * vector on the feature's selection. It starts from the tangential wall velocity. It then adds the
 * viscous slip term when UseViscousSlip is "1" and the thermal creep term when UseThermalCreep is
 * "1", so either term, both or neither can apply.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB.ApiVar;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;

/**
 * Slip wall velocity (the settings are in ElectroosmoticSlipSettings, the equations as SlipConditionFeature shows
 * them): u - u_w,t = (Ls/mu) tau_n,t + (sigma_T mu/(rho T)) grad_t T, with the slip length given or from Maxwell's
 * model Ls = (2 - alpha_v)/alpha_v lambda.
 */
public class SlipFeature implements PhysicsHook {

	public void defineVariables(Appl2Model m, AppContext ctx, PhysicsFeature f) {
		VariableRef u = m.getQuantity(PhysicalQuantityID.VELOCITY, new String[0]);
		// Without a velocity field there is no gradient for the viscous traction, so no ubnd is
		// assigned at all.
		if (u == null) {
			return;
		}
		LocalSelection sel = f.selection();
		SpaceDim sdim = ctx.getSDim(m.getFrame());
		Expression n = m.getVariable(ApiVar.normal);
		Expression mu = m.getVariable(Var.mu);
		Expression uwall = m.declareVariable(Var.uwall.name(), f, m.varOptions().doPlot(false));
		// Subtracting n(uwall·n) keeps the tangential part only; e.g. n=(0,1), uwall=(2,3) gives
		// uwall·n=3 and ubnd=(2,0).
		Expression ubnd = uwall.minus(n.times(uwall.dot(n)));

		// The settings are compared as strings, so only the exact text "1" switches a term on.
		if (f.getString(Res.UseViscousSlip.name()).equals("1")) {
			Expression Ls;
			if (f.getString(Res.SlipLengthOption.name()).equals(Res.Maxwellsmodel.name())) {
				Expression alphav = m.declareVariable(Var.alphav.name(), f, m.varOptions().doPlot(false));
				Expression lambda = m.declareVariable(Var.lambda.name(), f, m.varOptions().doPlot(false));
				// For example, alphav=0.5 gives (2-0.5)/0.5=3, so Ls=3 lambda; alphav=1 gives
				// Ls=lambda.
				Ls = new Expression("2").minus(alphav).divide(alphav).times(lambda);
			} else {
				Ls = m.declareVariable(Var.Ls.name(), f, m.varOptions().doPlot(false));
			}
			// Either branch is published as Ls on the selection, and the defined variable is what
			// the slip term uses.
			Ls = m.defineVariable(Var.Ls, Ls, sel, new Appl2Model.VarAssign[0]);
			// (Ls/mu) times the tangential viscous traction
			Expression gradu = u.grad(sdim);
			Expression tau_n = mu.times(gradu.plus(gradu.transpose())).times(n);
			ubnd = ubnd.plus(Ls.divide(mu).times(tau_n.minus(n.times(tau_n.dot(n)))));
		}
		if (f.getString(Res.UseThermalCreep.name()).equals("1")) {
			Expression sigmat = m.declareVariable(Var.sigmat.name(), f, m.varOptions().doPlot(false));
			Expression T = m.declareVariable(PhysicalQuantityID.TEMPERATURE.varName(), f, m.varOptions().doPlot(false));
			Expression gradT = T.grad(sdim);
			// The temperature gradient is made tangential the same way as the wall velocity before
			// the sigmat mu/(rho T) factor is applied.
			Expression ubtc = sigmat.times(mu).divide(m.getVariable(Var.rho).times(T)).times(gradT.minus(n.times(gradT.dot(n))));
			ubnd = ubnd.plus(m.defineVariable(Var.ubtc, ubtc, sel, new Appl2Model.VarAssign[0]));
		}
		// The assignment comes last so that ubnd includes whichever optional terms were added
		// above.
		m.assignVariable(Var.ubnd, ubnd, sel, Appl2Model.VarAssign.vector);
	}
}
