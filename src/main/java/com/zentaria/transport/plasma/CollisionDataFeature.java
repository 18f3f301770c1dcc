/*
 * Declares the parameters of one collision data entry. These are a set of scalar variables, a type
 * setting with four choices, and two vectors for tabulated x and y data. The builder calls
 * register the variables and vector specs, and give type and both data vectors their defaults.
 * They also list the four type choices with their descriptions and tie two variables to chosen
 * values of type.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.util.PlasmaDB;

public class CollisionDataFeature implements FeatureHook {

    public CollisionDataFeature() {
	
    }

    public void defineDependencies(PropertyBuilder propbuilder,
	    AppContext appcontext) {

	// mratio is tied to the type setting for the Elastic value only.
	propbuilder.addDependency(PlasmaDB.Var.mratio.name(),
		PlasmaDB.Var.type.name(),
		new String[] { PlasmaDB.Res.Elastic.name() }, true);

	// de is tied to type for two values at once, Excitation and Ionization, through one value
	// array.
	propbuilder.addDependency(
		PlasmaDB.Var.de.name(),
		PlasmaDB.Var.type.name(),
		new String[] { PlasmaDB.Res.Excitation.name(),
			PlasmaDB.Res.Ionization.name() }, true);
    }

    public void setDefaults(PropertyBuilder propbuilder,
	    AppContext appcontext) {

	// Elastic is one of the four values that defineOptions lists for type, so the default is a
	// valid choice.
	propbuilder.setDefault(PlasmaDB.Var.type.name(), PlasmaDB.Res.Elastic.name());
	
	propbuilder.setDefault(PlasmaDB.Var.xdata.name(), "0");
	propbuilder.setDefault(PlasmaDB.Var.ydata.name(), "0");

    }

    public void defineGroups(PropertyBuilder propbuilder, AppContext appcontext) {
    }
    
    public void defineParameters(PropertyBuilder propbuilder,
	    AppContext appcontext) {

	propbuilder.addVariable(PlasmaDB.Var.cSeqNo);
	propbuilder.addVariable(PlasmaDB.Var.mratio);
	propbuilder.addVariable(PlasmaDB.Var.de);
	propbuilder.addVariable(PlasmaDB.Var.gw);
	propbuilder.addVariable(PlasmaDB.Var.dexc);
	
	propbuilder.addVariable(PlasmaDB.Var.xscale);
	propbuilder.addVariable(PlasmaDB.Var.yscale);

	propbuilder.addVariable(PlasmaDB.Var.type);
	// The tabulated data is registered through addSpec with a VectorSpec, unlike the scalar
	// entries above that use addVariable.
	propbuilder.addSpec(PlasmaDB.Var.xdata.name(),
		new VectorSpec(0, PlasmaDB.Var.xdata.descr(), PlasmaDB.Var.xdata.symbol()));
	propbuilder.addSpec(PlasmaDB.Var.ydata.name(),
		new VectorSpec(0, PlasmaDB.Var.ydata.descr(), PlasmaDB.Var.ydata.symbol()));
    }

    public void defineOptions(PropertyBuilder propbuilder, AppContext appcontext) {

	// Row 0 holds the stored names and row 1 the matching descriptions, so both rows must keep the
	// same order and length.
	propbuilder.setOptions(
		PlasmaDB.Var.type.name(),
		new String[][] {
			{ PlasmaDB.Res.Elastic.name(), PlasmaDB.Res.Excitation.name(), PlasmaDB.Res.Attachment.name(), PlasmaDB.Res.Ionization.name() },
			{ PlasmaDB.Res.Elastic.descr(), PlasmaDB.Res.Excitation.descr(), PlasmaDB.Res.Attachment.descr(), PlasmaDB.Res.Ionization.descr()} });
    }
}
