/*
 * Computes the energy lost per electron collision for one reaction feature and defines it as de
 * under the suffix "_" plus the reaction sequence number, hidden from plots. Elastic reactions
 * derive the loss from the mean electron energy and the gas temperature. Excitation and ionization
 * reactions take it as written from the feature's de parameter. Any other reaction type keeps the
 * default loss of zero.
 */
package com.zentaria.transport.reaction.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;

public class ElectronEnergyVariables implements PhysicsHook
{
	public ElectronEnergyVariables()
	{}

	public void defineVariables(Appl2Model appl2model, AppContext appcontext, PhysicsFeature physicsfeature)
	{
		String s = physicsfeature.getString(PlasmaDB.Var.type.name());
		String s1 = physicsfeature.getString(RelDB.Var.rSequenceNo.name());

		Expression energyLoss = new Expression("0");

		// Elastic loss is 2·mratio·(ebar − 1.5·kB·T/e). For example, T = 300 K gives 1.5·kB·T/e ≈
		// 0.039 V, so ebar = 1 V yields about 1.92·mratio.
		if (s.equals(PlasmaDB.Res.Elastic.name()))
		{
			String s2 = (String)physicsfeature.getParamValue(PlasmaDB.Var.mratio.name()).get();
			Expression meanEnergy = appl2model.variable(PlasmaDB.Var.ebar);
			Expression temperature = appl2model.variable(RelDB.Var.T);
			Expression boltzmann = appl2model.constant(PhysicalConstantID.BOLTZMANN_CONSTANT);
			Expression elementaryCharge = appl2model.constant(PhysicalConstantID.ELEMENTARY_CHARGE);

			Expression thermalEnergy = temperature.times(boltzmann).divide(elementaryCharge).times("3").divide("2");
			energyLoss = meanEnergy.minus(thermalEnergy).times(s2).times("2");
		} else if (s.equals(PlasmaDB.Res.Excitation.name()) || s.equals(PlasmaDB.Res.Ionization.name()))
		{
			// The parameter string is wrapped into an expression unchanged, so whatever the user
			// entered, units included, becomes the loss.
			String s3 = (String)physicsfeature.getParamValue(PlasmaDB.Var.de.name()).get();
			energyLoss = new Expression(s3);
		}
		appl2model.defineVariable(PlasmaDB.Var.de, "_" + s1, energyLoss, physicsfeature.selection(), new VariableInfo[] { (VariableInfo)appl2model.variableInfo().doPlot(false) });
	}
}
