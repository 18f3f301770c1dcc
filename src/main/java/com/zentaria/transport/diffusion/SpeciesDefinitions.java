/*
 * Declares a species count vector, a molar mass vector with its physical dimension and an inactive
 * flag, defaulting to one species with mass 0. For each entry of the mass vector, defineVariables
 * defines a component variable suffixed with its 1-based index.
 */
package com.zentaria.transport.diffusion;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.ScalarSpec;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.util.MassTransportDB;

public class SpeciesDefinitions implements FeatureHook, PhysicsHook {

	public void defineParameters(PropertyBuilder pb, AppContext ctx) {
		// Both vectors are declared with length 0; their values come from the defaults set in
		// defineOptions.
		pb.addSpec(MassTransportDB.Res.Species.name(),
				new VectorSpec(0, MassTransportDB.Res.Species.descr()));
		pb.addSpec(MassTransportDB.Var.M.name(),
				new VectorSpec(0, MassTransportDB.Var.M.descr(), MassTransportDB.Var.M.symbol()))
				.setDimension(MassTransportDB.Var.M.dimension());
		pb.addSpec("inactive", new ScalarSpec("inactive"));
	}

	public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
		// The number of species comes from the length of the M value, not from the Species
		// parameter.
		int nSpecies = feature.getParamValue(MassTransportDB.Var.M.name()).length();
		VariableInfo fd = model.defaultInfo().doPlot(false);
		for (int i = 0; i < nSpecies; i++) {
			// The suffix is 1-based, so i = 0 gives suffix "1". The same unplotted info object is
			// shared by every component.
			model.defineParamComponent(MassTransportDB.Var.M.name(), i, String.valueOf(i + 1), feature,
					new VariableInfo[]{fd});
		}
	}

	public void defineOptions(PropertyBuilder pb, AppContext ctx) {
		// One species "1" with mass "0", so without user input exactly one M component is defined.
		pb.setDefaultValues(MassTransportDB.Res.Species.name(), new String[]{"1"});
		pb.setDefaultValues(MassTransportDB.Var.M.name(), new String[]{"0"});
	}

	public void defineDependencies(PropertyBuilder pb, AppContext ctx) {
		// Links Species to the inactive parameter with value "1" and the flag true.
		pb.addActivator(MassTransportDB.Res.Species.name(),
				"inactive", new String[]{"1"}, true);
	}

	public void setDefaults(PropertyBuilder pb, AppContext ctx) {
	}

	public void defineGroups(PropertyBuilder pb, AppContext ctx) {
	}


}
