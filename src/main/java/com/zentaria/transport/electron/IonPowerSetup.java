/*
 * Turns the input power density into the source Qind by dividing by the elementary charge. Qind
 * times the test function of the log electron energy density is added as a weak term, but only
 * when the ebarconst property is the string "0". The equation hook reads Qind by name, and
 * defineVariables assigns it.
 */
package com.zentaria.transport.electron;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.PlasmaDB;

/*
 * Defines the power density source Qind and adds it to the electron energy equation.
 */
public class IonPowerSetup implements ModelHook, PhysicsHook{

	public void defineEquations(Appl2Model appl2Model, AppContext context,
			PhysicsFeature feature) {
		String ebarinit = context.getModelApplProp(PlasmaDB.Res.ebarconst.name()).getString(PlasmaDB.Res.ebarconst.name());
		// Any other ebarconst value adds nothing to the equations, but Qind is still assigned in
		// defineVariables.
		if (ebarinit.equals("0")) {
			Expression ln_en = appl2Model.quantityExpr(PhysicalQuantityID.LOGELECTRONENERGYDENSITY);
			Expression QindVarName = appl2Model.varExpr(PlasmaDB.Var.Qind);
			Expression QindEbarEq = QindVarName.times(ln_en.test()).toWeak(context.getSDim(appl2Model.geometry()), context.getSDimMax());
        	appl2Model.addWeak(QindEbarEq, feature.selection());		
		}		
	}

	public void finish(Appl2Model appl2Model, AppContext context,
			PhysicsFeature feature) {

	}

	public void defineVariables(Appl2Model appl2Model, AppContext context,
			PhysicsFeature feature) {
		Expression charge = new Expression(PhysicalConstantID.ELEMENTARY_CHARGE.varName());
        Expression Qheavy = appl2Model.featureExpr(ApplFeatureUtil.quantityInput(feature, PhysicalQuantityID.POWERDENSITY), feature);
        // For example, a power density of 3.204e-19 divided by e ≈ 1.602e-19 gives a Qind of 2.
        Qheavy = Qheavy.div(charge);
        appl2Model.assignVar(PlasmaDB.Var.Qind, Qheavy, feature.getSelection());		
	}

}
