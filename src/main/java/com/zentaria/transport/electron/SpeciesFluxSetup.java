/*
 * Sets a heavy species' boundary flux variables to zero. The species name comes from the feature's
 * grandparent. The surface flux, the energy-like surface flux and the normal particle flux are
 * each assigned the constant 0 on the feature's selection, with a suffix for that species, and are
 * grouped in that species' plot group. The equation and finish hooks are empty, so no weak term is
 * added.
 */
package com.zentaria.transport.electron;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.crosssection.SpeciesUtil2;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.PlasmaDB;

/**
 * Symmetry for a heavy species: no flux crosses the boundary, so the species' surface and particle fluxes there
 * are zero and no weak term is added.
 */
public class SpeciesFluxSetup implements ModelHook, PhysicsHook {

	public void defineEquations(Appl2Model engine, AppContext model,
			PhysicsFeature featureInstance) {
	}

	public void finish(Appl2Model engine, AppContext model,
			PhysicsFeature featureInstance) {
	}

	public void defineVariables(Appl2Model engine, AppContext model,
			PhysicsFeature featureInstance) {

		// The grandparent container is the feature that carries the species name; the boundary
		// feature itself does not.
		String speciesName = SpeciesUtil2.getSpeciesName(
				(PhysicsFeature) featureInstance.getContainer().getContainer());

		// For a species named Ar the group becomes the plot-group description, then "#", then Ar,
		// which keeps each species' variables in a separate group.
		String plotgroupName = MassTransportDB.Res.Plotgroup.descr() + "#"  + speciesName;
		VariableInfo info = engine.variableInfo().group(plotgroupName);

		// Each call gets its own copy of the info. With the suffix "_Ar", the variables become
		// sfluxi_Ar, sefluxi_Ar and nJi_Ar.
		engine.assignWithSuffix(PlasmaDB.Var.sfluxi, "_" + speciesName, new Expression("0"), featureInstance.selection(), info.copy());
		engine.assignWithSuffix(PlasmaDB.Var.sefluxi, "_" + speciesName, new Expression("0"), featureInstance.selection(), info.copy());
		engine.assignWithSuffix(PlasmaDB.Var.nJi, "_" + speciesName, new Expression("0"), featureInstance.selection(), info.copy());
	}

}
