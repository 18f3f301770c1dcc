/*
 * Adds one weak equation that ties the log electron energy density to the electron density times
 * an initial mean energy. The initial value starts as the literal "3" and is replaced by the
 * ebarinit parameter of each D feature found. The uselog property selects whether the residual
 * uses that product directly or its logarithm.
 */
package com.zentaria.transport.electron;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;

/**
 *
 * Sets up the equation tying the log electron energy density to the initial mean electron energy.
 *
 */
public class ElectronEnergySetup implements ModelHook{

	public void defineEquations(Appl2Model appl2Model, AppContext context,
			PhysicsFeature feature) {
		Expression ln_en = appl2Model.quantityExpr(PhysicalQuantityID.LOGELECTRONENERGYDENSITY);
		Expression ne = appl2Model.varExpr(PlasmaDB.Var.ne);
		
		// The search runs over the whole model mode, not just this feature's selection; with no D
		// features the value stays "3".
		PhysicsFeature[] reactions = 
			com.zentaria.transport.reaction.util.ReactionUtil.findFeatures(context.getModelApplMode(), 
					VariableDB.ApiRes.D.name());

		// The last feature found determines the initial value
		String enInitScaled = "3";
		for (PhysicsFeature reactionFeature : reactions) {
			enInitScaled = reactionFeature.getParamValue(
					PlasmaDB.Var.ebarinit.name()).getString();
		}
		
		// Linear mode gives the residual ln_en - ne*enInit; for ne=2 and enInit 3 the target is 6.
		// Otherwise the target is log(6).
		if (context.getModelApplProp(RelDB.Res.uselog.name()).getString(RelDB.Res.uselog.name())
			.equals(RelDB.Res.linear.name()))
		{
			String enInit = enInitScaled; 
			appl2Model.addWeak(ln_en.minus(ne.timesLiteral(enInit)).times(ln_en.test()).toWeak(context.getSDim(appl2Model.geometry()), context.getSDimMax()), feature.selection());
		}else{
			Expression enneConservative = ne.timesLiteral(enInitScaled).apply("log");
			appl2Model.addWeak(ln_en.minus(enneConservative).times(ln_en.test()).toWeak(context.getSDim(appl2Model.geometry()), context.getSDimMax()), feature.selection());
		}
	}

	public void finish(Appl2Model appl2Model, AppContext context,
			PhysicsFeature feature) {

	}
}
