/*
 * Builds the displayed equations for a gas boundary feature by choosing a form from the feature's
 * GasBoundaryCondition value: a fixed value for GasConcentration, a prescribed normal flux for
 * GasFlux, or a zero normal flux for NoGasFlux and SymmetryFluid. When interfacial area is solved
 * for, a second line for n is added in the matching form. Everything goes into a single
 * EquationText, which is added to the set once.
 */
package com.zentaria.transport.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationSet;
import com.zentaria.applapi.EquationText;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

public class GasBoundaryEquations extends EquationSet {


	public GasBoundaryEquations(AppContext appContext, StudyFeature feature,PhysicsFeature physicsFeature) {
		// True only when the SolveForInterfacialArea property exists and its parameter string is
		// "1"; because && short-circuits, the parameter is read only after the null check passes.
		boolean isElectrodeSurface = (appContext.getProp(TransportDB.Res.SolveForInterfacialArea.name()) != null && appContext.getModelApplProp(TransportDB.Res.SolveForInterfacialArea.name()).getParamValue(TransportDB.Res.SolveForInterfacialArea.name()).getString().equals("1")); 
		EquationText eqText = new EquationText();
		// The three tests are separate ifs, but they compare one string against distinct enum
		// names, so at most one branch runs.
		if (physicsFeature.getString(TransportDB.Res.GasBoundaryCondition.name()).equals(TransportDB.Res.GasConcentration.name())) {
			// The concatenation gives subscript "g " on the left and "g0 " on the right, so the
			// variable is set equal to its 0-suffixed boundary value.
			String eqStr = "\\rho_\\textrm{g} \\phi_\\textrm{g" + " }" + " = " + "\\rho_\\textrm{g} \\phi_\\textrm{g" + "0 }";
			eqText.append(eqStr);
			eqText.highlight();
			if (isElectrodeSurface) {
				eqText.newLine();
				EquationText eqText2 = new EquationText();
				// The n = n0 line is built and highlighted in its own EquationText, then nested
				// into eqText so that it appears on the new line.
				eqText2.append(TransportDB.Var.n.symbol()).append(" = ").append(TransportDB.Var.n0.symbol()).highlight().toString();
				eqText.appendEquation(eqText2);
			}
		}
		if (physicsFeature.getString(TransportDB.Res.GasBoundaryCondition.name()).equals(TransportDB.Res.GasFlux.name())) {
			String eqStr = TwoPhaseEquations2.gasFluxDivergence();
			String eqStr2 = TransportDB.Var.Nrhogeff.symbol();
			// The divergence expression is shown with the highlighted Nrhogeff symbol as its
			// prescribed normal flux.
			eqText.appendNormalFlux(eqStr, new EquationText(eqStr2).highlight().toString());

			if (isElectrodeSurface) {
				eqText.newLine();
				String eqstr = MultiphaseEquationBuilder.getNormalFluxSymbol();
				String eqStr3 = TransportDB.Var.Nn.symbol();
				eqText.appendNormalFlux(eqstr, new EquationText(eqStr3).highlight().toString());
			}

		}
		// NoGasFlux and SymmetryFluid produce the same zero-normal-flux display.
		if (physicsFeature.getString(TransportDB.Res.GasBoundaryCondition.name()).equals(TransportDB.Res.NoGasFlux.name()) || physicsFeature.getString(TransportDB.Res.GasBoundaryCondition.name()).equals(TransportDB.Res.SymmetryFluid.name())) {
			String eqStr = TwoPhaseEquations2.gasFluxDivergence();
			eqText.appendZeroNormalFlux(eqStr);
			if (isElectrodeSurface) {
				eqText.newLine();
				String eqstr = MultiphaseEquationBuilder.getNormalFluxSymbol();
				eqText.appendZeroNormalFlux(eqstr);
			}
		}		
		
		// Added even when no branch matched, in which case the set holds an empty EquationText.
		add(eqText);
	}
}
