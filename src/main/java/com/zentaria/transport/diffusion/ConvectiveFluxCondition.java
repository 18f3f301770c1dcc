/*
 * Defines, for each selected species, a convective boundary flux variable c·(u·n) times the
 * species test function, registered as cbf_<tag>. The property hooks add one boolean flag per
 * species, all defaulting to "0". defineVariables then reads those flags and global model settings
 * to decide which species get the variable. It returns early when the convective term is not the
 * noncons form or when convection is switched off.
 */
package com.zentaria.transport.diffusion;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.VectorBooleanSpec;
import com.zentaria.transport.features.electrode.FeatureVariableHelper;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.MassTransportUtils;

import java.util.Arrays;

/**
 * Implements convective fluxes. 
 */
public class ConvectiveFluxCondition implements FeatureHook, PhysicsHook {

	/**
	 * Quantity whose component names and count size the per-species flags and select the flux id.
	 */
	private IPhysicalQuantity quantity;

	public ConvectiveFluxCondition(IPhysicalQuantity quantity) {
		this.quantity = quantity;
	}

	public void defineDependencies(PropertyBuilder pb, AppContext ctx) {
		// Activators are applied only when species properties exist; the trailing argument is
		// passed as null.
		if (ctx.getProp(MassTransportDB.Res.SpeciesProperties.name()) != null) {
			MassTransportUtils.applyActivators(pb, MassTransportDB.Var.species.name(), ctx, null);
		}
	}


	/**
	 * Gives one default "0" and one description per species; for tags {a, b} the descriptions
	 * become "<species descr>_x#a" and "<species descr>_x#b".
	 */
	public void setDefaults(PropertyBuilder pb, AppContext ctx) {
		String[] tags = PhysicalQuantityNames.getNames(ctx, this.quantity);
		String[] values = new String[tags.length];
		Arrays.fill(values, "0");
		String[] descr = new String[tags.length];
		for (int i = 0; i < tags.length; i++) {
			descr[i] = MassTransportDB.Var.species.descr() + "_x#" + tags[i];
		}
		pb.setDefaultValues(MassTransportDB.Var.species.name(), values);
		pb.getParam(MassTransportDB.Var.species.name()).setDescr(descr);
	}

	public void defineGroups(PropertyBuilder pb, AppContext ctx) {
	}

	public void defineParameters(PropertyBuilder pb, AppContext ctx) {
		// Flag vector length is the quantity's name count, matching the tag count used in
		// setDefaults.
		int n = PhysicalQuantityNames.getCount(ctx, this.quantity);
		pb.addSpec(MassTransportDB.Var.species.name(), new VectorBooleanSpec(n, MassTransportDB.Var.species.descr()));
	}

	public void defineOptions(PropertyBuilder pb, AppContext ctx) {
	}


	public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
		// Skips the whole definition when a ConvectiveTerm property exists and its value is
		// anything other than noncons.
		if (context.getProp(MassTransportDB.Res.ConvectiveTerm.name()) != null
				&&
				!context.getModelApplProp(MassTransportDB.Res.ConvectiveTerm.name())
						.getParamValue(MassTransportDB.Res.ConvectiveTerm.name()).get()
						.equals(MassTransportDB.Var.noncons.name())) {
			return;
		}


		// Also skips when a Convection property exists and its integer value is not 1.
		if (context.getProp(MassTransportDB.Res.Convection.name()) != null
				&&
				context.getModelApplProp(MassTransportDB.Res.Convection.name())
						.getParamValue(MassTransportDB.Res.Convection.name()).getInt() != 1) {
			return;
		}

		VariableRef[] defs = FeatureVariableHelper.getFrameVariables(context, this.quantity, "", model, feature);
		String[] tags = FeatureVariableHelper.getComponentNames(context, this.quantity, "", feature);
		// Velocity vector built from the Var.u name and size in the frame's spatial dimension.
		com.zentaria.applapi.variables.VectorVariable pu = new com.zentaria.applapi.variables.VectorVariable(
				context.getSDim(model.getFrameType()), new com.zentaria.applapi.ModelWrapper(model),
				MassTransportDB.Var.u.name(), MassTransportDB.Var.u.size());

		Expression unit = model.getApiVariable(VariableDB.ApiVar.normal);
		// Density is fetched up front but applied only for mass fractions.
		Expression density = model.getVariable(MassTransportDB.Var.rho);

		// Flux id is MASSFLUX for mass concentration and MOLARFLUX for concentration; any other
		// quantity leaves it null.
		com.zentaria.model.internal.physics.PhysicalQuantityID id = null;
		if (PhysicalQuantityID.MASSCONCENTRATION.hasSameID(this.quantity)) {
			id = PhysicalQuantityID.MASSFLUX;
		} else if (PhysicalQuantityID.CONCENTRATION.hasSameID(this.quantity)) {
			id = PhysicalQuantityID.MOLARFLUX;
		}

		boolean forAllSpc = context.getProp(MassTransportDB.Res.SpeciesProperties.name()) != null;
		// dependentSpecies is read only when species properties exist; otherwise it stays null and
		// the short-circuit at the skip test keeps it from being indexed.
		String[] dependentSpecies = forAllSpc ? feature.getApplmode()
				.prop(MassTransportDB.Res.SpeciesProperties.name())
				.getStringArray(MassTransportDB.Res.dependentSpecies.name()) : null;
		for (int i = 0; i < defs.length; i++) {
			// Species i is kept when its component 0 is non-empty and either no species flag
			// exists or its flag is "1", or when allSpecies is set to ApplyForAllSpecies; even
			// then it is skipped if species properties exist and dependentSpecies[i] is not "0".
			if (!(!defs[i].component(new int[]{0}).isEmpty()
					&& (!feature.hasParam(MassTransportDB.Var.species.name()) || feature
					.getStringArray(MassTransportDB.Var.species.name())[i].equals("1"))
					|| feature.hasParam(MassTransportDB.Var.allSpecies.name())
					&& feature.getParamValue(MassTransportDB.Var.allSpecies.name()).get()
					.equals(MassTransportDB.Res.ApplyForAllSpecies.name()))
					||
					(forAllSpc && !dependentSpecies[i]
							.equals("0")))
				continue;
			// Builds c_i·(u·n)·test(c_i) using the normal vector from the API.
			Expression var = defs[i].times(pu).dot(unit).times(defs[i].test());
			if (quantity != null && quantity.hasSameID(PhysicalQuantityID.MASSFRACTION))
				var = density.times(var);
			// Registered per species with the add flag false, no plotting and the flux id chosen
			// above.
			model.defineSpeciesVariable(MassTransportDB.Var.cbf, '_' + tags[i], var, feature.selection(),
					new VariableInfo[]{model.defaultInfo().add(false).doPlot(false).id(id)});
		}
	}
}
