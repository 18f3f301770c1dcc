/*
 * Defines the thermodynamic data of one species, suffixed with "_" plus the species name. It first
 * defines the three temperature bounds and seven low-range and seven high-range polynomial
 * coefficients as individual variables. It then defines the heat capacity, enthalpy and entropy
 * from expressions built by PlasmaFunctions for the same feature.
 */
package com.zentaria.transport.reaction.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.crosssection.PlasmaFunctions;
import com.zentaria.transport.util.RelDB;

public class ThermoCoefficientVariables implements PhysicsHook
{
	public ThermoCoefficientVariables()
	{
	}

	public void defineVariables(Appl2Model appl2model, AppContext appcontext, PhysicsFeature physicsfeature)
	{
		VariableInfo variableinfo = appl2model.variableInfo();
		String s1 = physicsfeature.getString(RelDB.Var.specName.name());
		String s = "_" + s1;
		appl2model.defineFromParameter(RelDB.Var.Tlo.name(), s, physicsfeature, new VariableInfo[] { (VariableInfo)variableinfo.copy() });
		appl2model.defineFromParameter(RelDB.Var.Tmid.name(), s, physicsfeature, new VariableInfo[] { (VariableInfo)variableinfo.copy() });
		appl2model.defineFromParameter(RelDB.Var.Thi.name(), s, physicsfeature, new VariableInfo[] { (VariableInfo)variableinfo.copy() });

		// Each coefficient array must hold at least seven entries, or the loop throws an index
		// exception.
		String lowCoefficients[] = physicsfeature.getStringArray(RelDB.Var.aLo.name());

		for (int i = 0; i < 7; i++)
		{
			Expression coefficient = new Expression(lowCoefficients[i]);
			// Coefficients are named by their 1-based index before the species suffix, so the
			// third low-range coefficient of species O2 gets the suffix "3_O2".
			String s6 = (new StringBuilder(String.valueOf(i + 1))).append(s).toString();
			appl2model.defineVariable(RelDB.Var.aLo, s6, coefficient, physicsfeature.selection(), new VariableInfo[] { (VariableInfo)variableinfo.copy() });
		}

		String highCoefficients[] = physicsfeature.getStringArray(RelDB.Var.aHi.name());

		for (int j = 0; j < 7; j++)
		{
			Expression coefficient1 = new Expression(highCoefficients[j]);
			String s7 = (new StringBuilder(String.valueOf(j + 1))).append(s).toString();
			appl2model.defineVariable(RelDB.Var.aHi, s7, coefficient1, physicsfeature.selection(), new VariableInfo[] { (VariableInfo)variableinfo.copy() });
		}

		// The built expressions are converted to strings and wrapped again, so only their text
		// form is kept.
		Expression heatCapacity = new Expression(PlasmaFunctions.createPiecewisePolyExpr(appl2model, appcontext, physicsfeature).toString());
		appl2model.defineVariable(RelDB.Var.Cp, s, heatCapacity, physicsfeature.selection(), new VariableInfo[] { (VariableInfo)variableinfo.copy() });

		Expression enthalpy = new Expression(PlasmaFunctions.createPiecewiseQuarticExpr(appl2model, appcontext, physicsfeature).toString());
		appl2model.defineVariable(RelDB.Var.h, s, enthalpy, physicsfeature.selection(), new VariableInfo[] { (VariableInfo)variableinfo.copy() });

		Expression entropy = new Expression(PlasmaFunctions.createPiecewiseLogExpr(appl2model, appcontext, physicsfeature).toString());
		appl2model.defineVariable(RelDB.Var.s, s, entropy, physicsfeature.selection(), new VariableInfo[] { (VariableInfo)variableinfo.copy() });
	}
}
