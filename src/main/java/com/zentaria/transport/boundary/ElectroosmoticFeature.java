package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB.ApiVar;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;

/**
 * Electroosmotic wall velocity (the settings are in ElectroosmoticSlipSettings): the tangential wall velocity plus
 * mu_eo E_t, with the electroosmotic mobility given, or from the Helmholtz-Smoluchowski expression
 * mu_eo = -epsilon_r epsilon_0 zeta / mu.
 */
public class ElectroosmoticFeature implements PhysicsHook {

	public void defineVariables(Appl2Model m, AppContext ctx, PhysicsFeature f) {
		LocalSelection sel = f.selection();
		Expression n = m.getVariable(ApiVar.normal);
		Expression mueo;
		if (f.getString(Res.ElectroosmoticOption.name()).equals(Res.BuiltinExpression.name())) {
			Expression epsilonr = m.declareVariable(Var.epsilonr.name(), f, m.varOptions().doPlot(false));
			Expression zeta = m.declareVariable(Var.zeta.name(), f, m.varOptions().doPlot(false));
			Expression epsilon0 = new Expression(PhysicalConstantID.PERMITTIVITY_OF_VACUUM.varName());
			mueo = epsilonr.times(epsilon0).times(zeta).divide(m.getVariable(Var.mu)).negate();
			mueo = m.defineVariable(Var.mueo, mueo, sel, new Appl2Model.VarAssign[0]);
		} else {
			mueo = m.declareVariable(Var.mueo.name(), f, m.varOptions().doPlot(false));
		}
		// tangential parts of the electric field and of the wall velocity
		Expression E = m.declareVariable(PhysicalQuantityID.ELECTRICFIELD.varName(), f, m.varOptions().doPlot(false));
		Expression Et = E.minus(n.times(E.dot(n)));
		Expression uwall = m.declareVariable(Var.uwall.name(), f, m.varOptions().doPlot(false));
		Expression uwallt = uwall.minus(n.times(uwall.dot(n)));
		m.assignVariable(Var.ubnd, uwallt.plus(mueo.times(Et)), sel, Appl2Model.VarAssign.vector);
	}
}
