/*
 * Adds weak stress contributions on both sides of a thin internal boundary. It detects RANS and
 * Spalart-Allmaras turbulence and collects velocity, pressure, density, viscosity and turbulence
 * fields into a bundle. TransportExpressions turns the bundle into a full stress. That stress is
 * projected onto c on the up side and b on the down side, then tested against velocity on the same
 * side.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportExpressions;

public class ThinLayerFlux implements ModelHook {
	public void defineEquations(Appl2Model bm, AppContext ctx, PhysicsFeature physFeat) {
		// Both flags are false when no turbulence property exists; the && short-circuit skips
		// reading the property in that case.
		boolean isRANS = (ctx.getProp(TransportDB.Res.TurbulenceProperty.name()) != null)
				&& (ctx.getModelApplProp(TransportDB.Res.TurbulenceProperty.name())
						.getString(TransportDB.Res.TurbulenceModelType.name()).equals(TransportDB.Res.RANS.name()));

		boolean isSA = (ctx.getProp(TransportDB.Res.TurbulenceProperty.name()) != null)
				&& (ctx.getModelApplProp(TransportDB.Res.TurbulenceProperty.name())
						.getString(TransportDB.Res.TurbulenceModel.name()).equals(TransportDB.Res.SpalartAllmaras.name()));

		TransportExpressions.ExpressionBundle indepvars = new TransportExpressions.ExpressionBundle();
		String[] indeptag = { PhysicalQuantityID.VELOCITY.fieldName() };

		indepvars.velocityTerm = bm.getDependentVariable(PhysicalQuantityID.VELOCITY, new String[0]);
		indepvars.pressureTerm = bm.getDependentVariable(PhysicalQuantityID.PRESSURE, new String[0]);

		// Nothing is added unless both velocity and pressure are dependent variables.
		if ((indepvars.velocityTerm == null) || (indepvars.pressureTerm == null)) {
			return;
		}
		indepvars.densityTerm = bm.getFieldVariable(TransportDB.Var.rho, indeptag);
		indepvars.viscosityTerm = bm.getFieldVariable(TransportDB.Var.mu, indeptag);
		// RANS adds muT. Non-Spalart-Allmaras RANS also needs turbulent kinetic energy, and
		// returns without contributions if it is absent.
		if (isRANS) {
			indepvars.productionTerm = bm.getFieldVariable(TransportDB.Var.muT, indeptag);

			if (!isSA) {
				indepvars.dissipationTerm = bm.getDependentVariable(PhysicalQuantityID.TURBULENTKINETICENERGY, new String[0]);
				if (indepvars.dissipationTerm == null) {
					return;
				}
			}
		}
		indepvars.wallTerm = bm.getVariable(TransportDB.Var.K_stress_tensor);
		Expression stressSum = TransportExpressions.getCompressibleFullTerm(bm, ctx, physFeat, indepvars);
		// b and c are built as vectors sized by the geometry's spatial dimension and prepared
		// before use in the products below.
		Expression bx = new Expression(ctx.getSDim(bm.getGeometryTag()), null, VariableDB.ApiVar.b.name(),
				VariableDB.ApiVar.b.size());
		Expression cx = new Expression(ctx.getSDim(bm.getGeometryTag()), null, VariableDB.ApiVar.c.name(),
				VariableDB.ApiVar.c.size());
		ExprUtil.prepare(cx);
		ExprUtil.prepare(bx);

		// Weak contributions of the stress on the up and down sides of the boundary
		Expression qwrhs = stressSum.side("up").transpose().multiply(cx).dot(indepvars.velocityTerm.side("up").test()).negate();
		Expression qt = stressSum.side("down").transpose().multiply(bx).dot(indepvars.velocityTerm.side("down").test()).negate();
		bm.addWeakContribution(qwrhs, physFeat.selection(), new boolean[] { true });
		bm.addWeakContribution(qt, physFeat.selection(), new boolean[] { true });
	}

	public void finish(Appl2Model bm, AppContext ctx, PhysicsFeature physFeat) {
	}
}
