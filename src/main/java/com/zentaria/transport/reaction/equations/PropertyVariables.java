/*
 * Defines per-species property variables for one species feature, each suffixed with "_" plus the
 * species name and grouped under a plot group titled with that name. Molar mass and charge are
 * always defined. When the model property calcThermo is "1", it adds three temperature values, two
 * sets of seven coefficients, and the Cp, enthalpy and entropy expressions. When calcTransport is
 * "1", the sigma, epsilonkb and mu feature values feed a viscosity formula, and a thermal
 * conductivity follows only if thermo data exist too.
 */
package com.zentaria.transport.reaction.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.crosssection.PlasmaFunctions;
import com.zentaria.transport.crosssection.SpeciesUtil2;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;

public class PropertyVariables implements PhysicsHook
{
	public void defineVariables(Appl2Model ctxApl2Odel, AppContext ctxAppContext, PhysicsFeature ctxPhysFeat)
	{
		String speciesTag = SpeciesUtil2.getSpeciesName(ctxPhysFeat);
		
		String title = MassTransportDB.Res.Plotgroup.descr() + "#" + speciesTag;
		// Every define call below receives its own copy of this VariableInfo.
		VariableInfo vinfo = ctxApl2Odel.newVariableInfo().group(title).doPlot(false);

		String varTag = "_"+speciesTag;
		// M is kept because both the viscosity and the conductivity formulas below use it.
		Expression M_expr = ctxApl2Odel.defineFeatureVariable(RelDB.Var.M.name(), varTag, ctxPhysFeat, new VariableInfo[]{vinfo.copy()});
		ctxApl2Odel.defineFeatureVariable(RelDB.Var.z.name(), varTag, ctxPhysFeat, new VariableInfo[]{vinfo.copy()});

		boolean calcThermo = ctxAppContext.getModelApplProp(RelDB.Res.calcThermo.name()).
				getString(RelDB.Res.calcThermo.name()).equals("1");

		if (calcThermo)
		{
			ctxApl2Odel.defineFeatureVariable(RelDB.Var.Tlo.name(), varTag, ctxPhysFeat, new VariableInfo[]{vinfo.copy()});
			ctxApl2Odel.defineFeatureVariable(RelDB.Var.Tmid.name(), varTag, ctxPhysFeat, new VariableInfo[]{vinfo.copy()});
			ctxApl2Odel.defineFeatureVariable(RelDB.Var.Thi.name(), varTag, ctxPhysFeat, new VariableInfo[]{vinfo.copy()});

			String[] expr_aLo = ctxPhysFeat.getStringArray(RelDB.Var.aLo.name());
			// Exactly seven entries are read from each array, so a shorter array throws
			// ArrayIndexOutOfBoundsException and extra entries are ignored.
			for (int i = 0; i < 7; i++)
			{
				Expression expr = new Expression(expr_aLo[i]);
				// The suffix is the 1-based index followed by the species name, so i=0 for species
				// H2 gives "1_H2".
				String iterSuffix = (i + 1) + "_" + speciesTag;

				ctxApl2Odel.defineLocalVariable(RelDB.Var.aLo, iterSuffix, expr, ctxPhysFeat.selection(), new VariableInfo[]{vinfo.copy()});
			}

			String[] expr_aHi = ctxPhysFeat.getStringArray(RelDB.Var.aHi.name());
			for (int i = 0; i < 7; i++)
			{
				Expression expr = new Expression(expr_aHi[i]);
				String iterSuffix = (i + 1) + "_" + speciesTag;

				ctxApl2Odel.defineLocalVariable(RelDB.Var.aHi, iterSuffix, expr, ctxPhysFeat.selection(), new VariableInfo[]{vinfo.copy()});
			}

			// compute Cp
			String exprStr = PlasmaFunctions.createPiecewisePolyExpr(ctxApl2Odel, ctxAppContext, ctxPhysFeat).toString();
			Expression expr = new Expression(exprStr);
			ctxApl2Odel.defineLocalVariable(RelDB.Var.Cp, varTag, expr, ctxPhysFeat.selection(), new VariableInfo[]{vinfo.copy()});

			// compute enthalpy
			exprStr = PlasmaFunctions.createPiecewiseQuarticExpr(ctxApl2Odel, ctxAppContext, ctxPhysFeat).toString();
			expr = new Expression(exprStr);
			ctxApl2Odel.defineLocalVariable(RelDB.Var.h, varTag, expr, ctxPhysFeat.selection(), new VariableInfo[]{vinfo.copy()});

			// hadd is copied from the feature value, unlike h, which is built from an expression.
			ctxApl2Odel.defineFeatureVariable(PlasmaDB.Var.hadd.name(), varTag, ctxPhysFeat, new VariableInfo[]{vinfo.copy()});

			// compute entropy
			exprStr = PlasmaFunctions.createPiecewiseLogExpr(ctxApl2Odel, ctxAppContext, ctxPhysFeat).toString();
			expr = new Expression(exprStr);
			ctxApl2Odel.defineLocalVariable(RelDB.Var.s, varTag, expr, ctxPhysFeat.selection(), new VariableInfo[]{vinfo.copy()});
		}
        boolean bCalcTransport = ctxAppContext.getModelApplProp(RelDB.Res.calcTransport.name()).
				getString(RelDB.Res.calcTransport.name()).equals("1");
		if (bCalcTransport)
		{
			// viscosity from the collision integral, thermal conductivity from viscosity and Cp
			Expression sigma_expr = ctxApl2Odel.defineFeatureVariable(RelDB.Var.sigma.name(), varTag, ctxPhysFeat, new VariableInfo[]{vinfo.copy()});
			Expression epsilonKb_expr = ctxApl2Odel.defineFeatureVariable(RelDB.Var.epsilonkb.name(), varTag, ctxPhysFeat, new VariableInfo[]{vinfo.copy()});
			Expression mu_expr = ctxApl2Odel.defineFeatureVariable(RelDB.Var.mu.name(), varTag, ctxPhysFeat, new VariableInfo[]{vinfo.copy()});
			ctxApl2Odel.defineFeatureVariable(RelDB.Var.um.name(), varTag, ctxPhysFeat, new VariableInfo[]{vinfo.copy()});
			String ksi = PhysicalConstantID.BOLTZMANN_CONSTANT.varName();
			String Re = PhysicalConstantID.UNIVERSAL_GAS_CONSTANT.varName();
			Expression Temp_expr = ctxApl2Odel.getVariable(RelDB.Var.T);
			// The numerator is 2.669e-6*sqrt(T*M*1E3)/sigma^2, with M scaled by 1E3 before the
			// square root.
			Expression eta_expr = Temp_expr.times(M_expr).times("1E3").apply("sqrt").times("2.669e-6").divide(sigma_expr.pow("2"));
			// The divisor is 1.16145/(T/eps)^0.14874 + 0.52487/exp(0.77320*T/eps) +
			// 2.16178/exp(2.43787*T/eps), plus 4.998e-40*mu^4/(sigma^6*kB^2*eps*T). With mu = 0
			// that last term is zero.
			eta_expr = eta_expr.divide(new Expression("1.16145").divide(Temp_expr.divide(epsilonKb_expr).pow("0.14874")).plus(
					new Expression("0.52487").divide(Temp_expr.times("0.77320").divide(epsilonKb_expr).apply("exp"))).plus(
					new Expression("2.16178").divide(Temp_expr.times("2.43787").divide(epsilonKb_expr).apply("exp"))).plus(
					new Expression("4.998e-40").times(mu_expr.pow("4")).divide(sigma_expr.pow("6").times(ksi + "^2").times(epsilonKb_expr).times(Temp_expr))));
			// The returned variable replaces the raw formula, so k refers to eta by name.
			eta_expr = ctxApl2Odel.defineLocalVariable(RelDB.Var.eta, varTag, eta_expr, ctxPhysFeat.selection(), new VariableInfo[]{vinfo.copy()});

			// Conductivity needs the scoped Cp, which exists only when the thermo branch above
			// ran.
			if(calcThermo)
			{
				Expression cp_expr = ctxApl2Odel.getScopedVariable(RelDB.Var.Cp, varTag, ctxPhysFeat.selection());
				// The conductivity is k = eta/M*(1.15*Cp + 0.88*R), with R the universal gas
				// constant.
				Expression k_expr = eta_expr.divide(M_expr).times(cp_expr.times("1.15").plus(new Expression(Re).times("0.88")));
				ctxApl2Odel.defineLocalVariable(RelDB.Var.k, varTag, k_expr, ctxPhysFeat.selection(), new VariableInfo[]{vinfo.copy()});
			}						
		}
	}
}
