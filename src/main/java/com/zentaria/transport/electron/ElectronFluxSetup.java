/*
 * Adds convection terms u·grad of the log electron density and the log energy density to their
 * equations, and defines the convective fluxes ne*u and en*u. The uselog property chooses between
 * a plain and a density-weighted form of each term. The energy term is added only when the
 * ebarconst property is the string "0".
 */
package com.zentaria.transport.electron;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;

/**
 *
 * Sets up the convective fluxes and convection terms of the electron density and the electron energy density.
 *
 */
public class ElectronFluxSetup implements ModelHook, PhysicsHook {

	public void defineEquations(Appl2Model appl2Model, AppContext context,
			PhysicsFeature feature) {
		Expression neVarName = appl2Model.varExpr(PlasmaDB.Var.ne);
		Expression enVarName = appl2Model.varExpr(PlasmaDB.Var.en);
		Expression u = appl2Model.featureExpr(ApplFeatureUtil.quantityInput(feature, PhysicalQuantityID.VELOCITY), feature);
		Expression ln_ne = appl2Model.quantityExpr(PhysicalQuantityID.LOGELECTRONDENSITY);
		Expression ln_en = appl2Model.quantityExpr(PhysicalQuantityID.LOGELECTRONENERGYDENSITY);
		// Both gradients use the space dimension of the model geometry and are built even when the
		// energy term is skipped.
		Expression ln_ne_grad = ln_ne.grad(context.getSDim(appl2Model.geometry()));
		Expression ln_en_grad = ln_en.grad(context.getSDim(appl2Model.geometry()));
		boolean linear = context.getModelApplProp(RelDB.Res.uselog.name()).getString(RelDB.Res.uselog.name()).equals(RelDB.Res.linear.name());
		// In linear mode the term is u·grad(ln_ne); otherwise it is multiplied by ne. It is then
		// weighted with the test function of ln_ne.
		Expression neConvectionConservative = (linear ? u.dot(ln_ne_grad) : neVarName.times(u.dot(ln_ne_grad))).times(ln_ne.test());
		appl2Model.addWeak(
				neConvectionConservative.toWeak(context.getSDim(appl2Model.geometry()), context.getSDimMax()), feature.selection());
		
		String ebarinit = context.getModelApplProp(PlasmaDB.Res.ebarconst.name()).getString(PlasmaDB.Res.ebarconst.name());
		// This string check matches the one in IonPowerSetup, so the convection term and the Qind
		// source go to the energy equation under the same setting.
		if (ebarinit.equals("0")) {
			Expression enConvectionConservative = (linear ? u.dot(ln_en_grad) : enVarName.times(u.dot(ln_en_grad))).times(ln_en.test());
			appl2Model.addWeak(
					enConvectionConservative.toWeak(context.getSDim(appl2Model.geometry()), context.getSDimMax()), feature.selection());
		}
	}

	public void finish(Appl2Model appl2Model, AppContext context,
			PhysicsFeature feature) {

	}

	public void defineVariables(Appl2Model appl2Model, AppContext context,
			PhysicsFeature feature) {		
		Expression neVarName = appl2Model.varExpr(PlasmaDB.Var.ne);
		Expression enVarName = appl2Model.varExpr(PlasmaDB.Var.en);
		Expression u = appl2Model.featureExpr(ApplFeatureUtil.quantityInput(feature, PhysicalQuantityID.VELOCITY), feature);	

		// The flux variables are assigned whatever the ebarconst setting, so cflux_en exists even
		// when no energy convection term is added.
		Expression neFlux = neVarName.times(u);
		appl2Model.assignVar(PlasmaDB.Var.cflux_ne, neFlux, feature.getSelection());	
		Expression enFlux = enVarName.times(u);
		appl2Model.assignVar(PlasmaDB.Var.cflux_en, enFlux, feature.getSelection());
	}

}
