/*
 * Builds the input form for a plasma reaction. The SpecifyReactionUsing choice decides which
 * parameters are visible: cross-section data, Arrhenius parameters, rate constant, or lookup
 * table. The class is only a FeatureHook, with no property or feature base, so it supplies form
 * rules through the builder callbacks for dependencies, defaults, groups, parameters and options.
 * The defaults are the rate-constant method, with the EEDF taken from the physics interface
 * property. The lookup table defaults to rate form with zero data.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.model.param.ScalarSpec;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;

/**
 * Settings for plasma reaction.
 */
public class ReactionSettings implements FeatureHook {

	// Parameters and settings
	@Override
	public void defineDependencies(PropertyBuilder pb, AppContext ac) {

		// ydata, eedf and dexc are the cross-section inputs and are shown only when
		// UseCrossSectionData is chosen.
		pb.addActivation(PlasmaDB.Var.ydata.name(), PlasmaDB.Res.SpecifyReactionUsing.name(), new String[] { PlasmaDB.Res.UseCrossSectionData.name() }, false);

		pb.addActivation(PlasmaDB.Res.eedf.name(), PlasmaDB.Res.SpecifyReactionUsing.name(), new String[] { PlasmaDB.Res.UseCrossSectionData.name() }, false);
		pb.addActivation(PlasmaDB.Var.dexc.name(), PlasmaDB.Res.SpecifyReactionUsing.name(), new String[] { PlasmaDB.Res.UseCrossSectionData.name() }, false);

		// Use rate constant
		pb.addActivation(RelDB.Var.kf.name(), PlasmaDB.Res.SpecifyReactionUsing.name(), new String[] { RelDB.Res.arrheniusparameters.name(), RelDB.Res.RateConstant.name() }, true);

		// kr has the same condition on SpecifyReactionUsing, and additionally requires rType to
		// equal rev.
		pb.addActivation(RelDB.Var.kr.name(), PlasmaDB.Res.SpecifyReactionUsing.name(), new String[] { RelDB.Res.arrheniusparameters.name(), RelDB.Res.RateConstant.name() }, new ParamActivator[] { new ParamActivator(RelDB.Var.rType.name(), new String[] { RelDB.Res.rev.name() }) },
				true);

		// Af, nf and Ef are shown only for Arrhenius parameters.
		pb.addActivation(RelDB.Var.Af.name(), PlasmaDB.Res.SpecifyReactionUsing.name(), new String[] { RelDB.Res.arrheniusparameters.name() }, false);

		pb.addActivation(RelDB.Var.nf.name(), PlasmaDB.Res.SpecifyReactionUsing.name(), new String[] { RelDB.Res.arrheniusparameters.name() }, false);

		pb.addActivation(RelDB.Var.Ef.name(), PlasmaDB.Res.SpecifyReactionUsing.name(), new String[] { RelDB.Res.arrheniusparameters.name() }, false);

		// gw depends on the dexc check box being "1".
		pb.addActivation(PlasmaDB.Var.gw.name(), PlasmaDB.Var.dexc.name(), new String[] { "1" }, false);

		// This rule chains with the eedf rule above: g appears only when cross-section data is
		// chosen and the eedf selection is Generalized.
		pb.addActivation(PlasmaDB.Var.g.name(), PlasmaDB.Res.eedf.name(), new String[] { PlasmaDB.Res.Generalized.name() }, false);

		// RateConstantForm exists only for lookup tables. Its value then chooses between the rate
		// data, the Townsend data and alpha.
		pb.addActivation(PlasmaDB.Res.RateConstantForm.name(), PlasmaDB.Res.SpecifyReactionUsing.name(), new String[] { PlasmaDB.Res.UseLookupTable.name() }, false);

		// yratedata needs both the lookup-table method and the UseRate form.
		pb.addActivation(PlasmaDB.Var.yratedata.name(), PlasmaDB.Res.SpecifyReactionUsing.name(), new String[] { PlasmaDB.Res.UseLookupTable.name() }, new ParamActivator[] { new ParamActivator(PlasmaDB.Res.RateConstantForm.name(), new String[] { PlasmaDB.Res.UseRate.name() }) }, true);

		// ytownratedata needs both the lookup-table method and the UseTownsend form.
		pb.addActivation(PlasmaDB.Var.ytownratedata.name(), PlasmaDB.Res.SpecifyReactionUsing.name(), new String[] { PlasmaDB.Res.UseLookupTable.name() }, new ParamActivator[] { new ParamActivator(PlasmaDB.Res.RateConstantForm.name(), new String[] { PlasmaDB.Res.UseTownsend.name() }) }, true);

		// alpha depends only on the UseTownsend form, so it also appears only while
		// RateConstantForm itself is active.
		pb.addActivation(PlasmaDB.Var.alpha.name(), PlasmaDB.Res.RateConstantForm.name(), new String[] { PlasmaDB.Res.UseTownsend.name() }, true);

	}

	@Override
	public void setDefaults(PropertyBuilder pb, AppContext ac) {

		pb.setDefault(PlasmaDB.Res.SpecifyReactionUsing.name(), RelDB.Res.RateConstant.name());

		pb.setDefault(PlasmaDB.Var.gw.name(), "1");

		// The default EEDF is the FromPhysicsInterfaceProperty option, which defineOptions adds to
		// the three named distributions.
		pb.setDefault(PlasmaDB.Res.eedf.name(), PlasmaDB.Res.FromPhysicsInterfaceProperty.name());
		pb.setDefault(PlasmaDB.Var.g.name(), "1");

		pb.setDefault(PlasmaDB.Res.RateConstantForm.name(), PlasmaDB.Res.UseRate.name());
		// Lookup-table vectors default to the single value "0".
		pb.setDefault(PlasmaDB.Var.xratedata.name(), "0");
		pb.setDefault(PlasmaDB.Var.yratedata.name(), "0");

		pb.setDefault(PlasmaDB.Var.xtownratedata.name(), "0");
		pb.setDefault(PlasmaDB.Var.ytownratedata.name(), "0");
		pb.setDefault(PlasmaDB.Var.alpha.name(), "1");

	}

	@Override
	public void defineGroups(PropertyBuilder pb, AppContext ac) {

		// The four cross-section inputs are grouped under the UseCrossSectionData name.
		pb.addGroup(PlasmaDB.Res.UseCrossSectionData.name(), new String[] { PlasmaDB.Res.eedf.name(), PlasmaDB.Var.g.name(), PlasmaDB.Var.ydata.name(), PlasmaDB.Var.dexc.name() });
	}

	@Override
	public void defineParameters(PropertyBuilder pb, AppContext ac) {

		pb.addSpec(PlasmaDB.Res.SpecifyReactionUsing.name(), new ScalarSpec(PlasmaDB.Res.SpecifyReactionUsing.descr()));

		pb.addParam(PlasmaDB.Res.eedf.name(), PlasmaDB.Res.eedf.descr());
		pb.addVar(PlasmaDB.Var.g);

		pb.addSpec(PlasmaDB.Res.RateConstantForm.name(), new ScalarSpec(PlasmaDB.Res.RateConstantForm.descr()));
		// x and y vectors are registered in pairs for the rate table and the Townsend table.
		pb.addSpec(PlasmaDB.Var.xratedata.name(), new VectorSpec(0, PlasmaDB.Var.xratedata.descr(), PlasmaDB.Var.xratedata.symbol()));
		pb.addSpec(PlasmaDB.Var.yratedata.name(), new VectorSpec(0, PlasmaDB.Var.yratedata.descr(), PlasmaDB.Var.yratedata.symbol()));
		pb.addSpec(PlasmaDB.Var.xtownratedata.name(), new VectorSpec(0, PlasmaDB.Var.xtownratedata.descr(), PlasmaDB.Var.xtownratedata.symbol()));
		pb.addSpec(PlasmaDB.Var.ytownratedata.name(), new VectorSpec(0, PlasmaDB.Var.ytownratedata.descr(), PlasmaDB.Var.ytownratedata.symbol()));
		pb.addVar(PlasmaDB.Var.alpha);
	}

	@Override
	public void defineOptions(PropertyBuilder pb, AppContext ac) {

		// The first row holds the option names and the second their descriptions, with entries
		// matched by position. Reordering one row without the other mislabels the options.
		pb.addOptions(PlasmaDB.Res.SpecifyReactionUsing.name(), new String[][] {
				{ PlasmaDB.Res.UseCrossSectionData.name(), RelDB.Res.arrheniusparameters.name(), RelDB.Res.RateConstant.name(), PlasmaDB.Res.UseLookupTable.name() }, { PlasmaDB.Res.UseCrossSectionData.descr(), RelDB.Res.arrheniusparameters.descr(), RelDB.Res.RateConstant.descr(), PlasmaDB.Res.UseLookupTable.descr() } });

		pb.addResOptions(PlasmaDB.Res.eedf.name(), new PlasmaDB.Res[] { PlasmaDB.Res.Maxwellian, PlasmaDB.Res.Druyvesteyn, PlasmaDB.Res.Generalized, PlasmaDB.Res.FromPhysicsInterfaceProperty });

		// Same two-row layout: names first, then descriptions, in matching order.
		pb.addOptions(PlasmaDB.Res.RateConstantForm.name(), new String[][] { { PlasmaDB.Res.UseRate.name(), PlasmaDB.Res.UseTownsend.name() }, { PlasmaDB.Res.UseRate.descr(), PlasmaDB.Res.UseTownsend.descr() } });
	}

}
