/*
 * Fixes a heavy species on an inlet boundary. defineVariables turns the chosen mixture
 * specification into an inlet mass fraction w0 for that species. defineEquations reads w0 back by
 * the species suffix and constrains the species' dependent variable to it. Both methods find the
 * species as the container of the feature's container, so the feature must sit two levels below a
 * species feature.
 */
package com.zentaria.transport.electron;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.crosssection.SpeciesUtil2;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.PlasmaDB;

/**
 * Inlet of a heavy species: the inlet mass fraction w0 from the chosen mixture specification (mass fraction, mole
 * fraction, molar concentration, number density or density) and the constraint that fixes the species' dependent
 * variable to it (its logarithm in the log formulation).
 */
public class SpeciesBoundaryFeature implements ModelHook, PhysicsHook {

	public void defineVariables(Appl2Model engine, AppContext model, PhysicsFeature featureInstance) {
		// The species name gives the suffix for both M and w0.
		PhysicsFeature species = (PhysicsFeature) featureInstance.getContainer().getContainer();
		String suffix = "_" + SpeciesUtil2.getSpeciesName(species);
		String spec = featureInstance.getString(MassTransportDB.Res.MixtureSpecification.name());

		Expression M = engine.variable(MassTransportDB.Var.M, suffix, featureInstance.selection());
		Expression rho = engine.variable(MassTransportDB.Var.rho);
		Expression w0;
		if (spec.equals(PlasmaDB.Res.MoleFraction.name())) {
			// w = x*M/Mn, Mn the mean molar mass
			w0 = engine.featureVariable(PlasmaDB.Var.xIn.name(), featureInstance).times(M).divide(engine.variable(PhysicsDB.Var.F));
		} else if (spec.equals(PlasmaDB.Res.MolarConcentration.name())) {
			// Molar concentration to mass fraction, w = c*M/rho. For example, c 1 mol/m^3, M 0.032
			// kg/mol and rho 1.6 kg/m^3 give w 0.02.
			w0 = engine.featureVariable(PlasmaDB.Var.cIn.name(), featureInstance).times(M).divide(rho);
		} else if (spec.equals(PlasmaDB.Res.NumberDensity.name())) {
			// Number density to mass fraction, w = n*M/(NA*rho); dividing n by NA first turns it
			// into a molar concentration.
			w0 = engine.featureVariable(PlasmaDB.Var.nIn.name(), featureInstance).times(M)
					.divide(engine.constant(PhysicalConstantID.AVOGADRO_CONSTANT).times(rho));
		} else if (spec.equals(PlasmaDB.Res.Density.name())) {
			// Partial density divided by the mixture density.
			w0 = engine.featureVariable(PlasmaDB.Var.rhoIn.name(), featureInstance).divide(rho);
		} else {
			// Any other specification, mass fraction included, uses the given w directly.
			w0 = engine.featureVariable(PlasmaDB.Var.wIn.name(), featureInstance);
		}
		engine.defineVariable(MassTransportDB.Var.w0, suffix, w0, featureInstance.selection(),
				new VariableInfo[] { engine.variableInfo().copy() });
	}

	public void defineEquations(Appl2Model engine, AppContext model, PhysicsFeature featureInstance) {
		PhysicsFeature species = (PhysicsFeature) featureInstance.getContainer().getContainer();
		String suffix = "_" + SpeciesUtil2.getSpeciesName(species);
		Expression w0 = engine.variable(MassTransportDB.Var.w0, suffix, featureInstance.selection());
		Expression variable = new Expression(SpeciesUtil2.getVariableName(species));
		// In the log formulation the variable holds ln(w), so the constraint compares it with
		// log(w0) and w0 must be positive. Otherwise the constraint is the variable minus w0.
		Expression constraint = SpeciesUtil2.isLog(species) ? variable.minus(w0.apply("log")) : variable.minus(w0);
		engine.addConstraint(constraint, variable.test(), featureInstance.getSelection(),
				VariableInfo.constraint(SpeciesUtil2.getVariableName(species), featureInstance));
	}

	public void finish(Appl2Model engine, AppContext model, PhysicsFeature featureInstance) {
	}
}
