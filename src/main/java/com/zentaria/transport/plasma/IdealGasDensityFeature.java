/*
 * Supplies model inputs and density settings for a feature. The inputs are velocity, electric
 * potential and magnetic flux density, all with zero defaults. A density type setting chooses
 * between ideal gas and user-defined density. The user-defined rho is tied to that setting, and
 * the material pressure and temperature properties are tied to three diffusion model choices.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelInputProvider;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ModelInput;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.FeatureInputEvent;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.transport.util.MassTransportDB;

public class IdealGasDensityFeature implements ModelInputProvider, FeatureHook {

    public IdealGasDensityFeature() {

    }

    public ModelInput[] getModelInputs() {

	// Each ModelInput carries one row per component: three rows for the vector quantities and one
	// for the potential, all defaulting to "0".
	ModelInput[] anputspec = { new ModelInput(
		PhysicalQuantityID.VELOCITY, new String[][] { { "0" },
			{ "0" }, { "0" } }),
		new ModelInput(PhysicalQuantityID.ELECTRICPOTENTIAL,
			new String[][] { { "0" } }),
		new ModelInput(PhysicalQuantityID.MAGNETICFLUXDENSITY,
			new String[][] { { "0" }, { "0" }, { "0" } }) };

	// Index 2 is the magnetic flux density input, the only one whose match is set to Disable.
	anputspec[2].setMatch(FeatureInputEvent.Match.Disable);

	return anputspec;
    }

    public void defineDependencies(PropertyBuilder propbuilder,
	    AppContext appcontext) {

	// rho is tied to the density type only for the user-defined value.
	propbuilder.addDependency(MassTransportDB.Var.rho.name(),
		MassTransportDB.Res.DensityType.name(),
		new String[] { MassTransportDB.Res.UserDefined.name() }, false);

	// The material property name for pressure comes from a VariableRef. The same three diffusion
	// models are listed here and for temperature below.
	VariableRef variableref = new VariableRef(PhysicalQuantityID.PRESSURE);
	String s = variableref.matName();
	propbuilder.addMaterialDependency(appcontext, MassTransportDB.Res.DiffusionModel.name(), s,
		MassTransportDB.Res.DiffusionModel.name(), new String[] {
			MassTransportDB.Res.MaxwellStefan.name(),
			MassTransportDB.Res.MixtureAveraged.name(),
			MassTransportDB.Res.FicksLaw.name() }, false);

	variableref = new VariableRef(PhysicalQuantityID.TEMPERATURE);
	String s1 = variableref.matName();
	propbuilder.addMaterialDependency(appcontext, MassTransportDB.Res.DiffusionModel.name(), s1,
		MassTransportDB.Res.DiffusionModel.name(), new String[] {
			MassTransportDB.Res.MaxwellStefan.name(),
			MassTransportDB.Res.MixtureAveraged.name(),
			MassTransportDB.Res.FicksLaw.name() }, false);

    }

    public void setDefaults(PropertyBuilder propbuilder,
	    AppContext appcontext) {

	// The default is the first of the two options listed in defineOptions.
	propbuilder.setDefault(MassTransportDB.Res.DensityType.name(), MassTransportDB.Res.IdealGas.name());
    }

    public void defineGroups(PropertyBuilder propbuilder, AppContext appcontext) {
    }

    public void defineParameters(PropertyBuilder propbuilder,
	    AppContext appcontext) {

	propbuilder.addVariable(MassTransportDB.Var.rho);	
	propbuilder.addSetting(MassTransportDB.Res.DensityType.name(), MassTransportDB.Res.DensityType.descr());
    }

    public void defineOptions(PropertyBuilder propbuilder,
	    AppContext appcontext) {

	// Names in row 0 and descriptions in row 1 must stay in matching order.
	propbuilder.setOptions(MassTransportDB.Res.DensityType.name(),
		new String[][] {
			{ MassTransportDB.Res.IdealGas.name(), MassTransportDB.Res.UserDefined.name() },
			{ MassTransportDB.Res.IdealGas.descr(), MassTransportDB.Res.UserDefined.descr() } });
    }

}
