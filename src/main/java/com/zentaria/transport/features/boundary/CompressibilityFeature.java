/*
 * Defines a compressibility setting as a property with two choices: incompressible, and the
 * compressible option named by CompressibleMALT03. A flag given at construction picks which one is
 * the default. defineParameters registers the choice, defineOptions lists each option's name
 * beside its description, and setDefaults selects one. StabilizationFeature2 later reads the
 * choice back by comparing its string with the CompressibleMALT03 name. The class adds no model or
 * physics hooks and offers itself as its own single feature hook.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBase;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

public class CompressibilityFeature
extends PropertyBase
implements FeatureHook
{
	/**
	 * Set only in the constructors and read only by setDefaults, so it decides the initial choice
	 * and nothing after that.
	 */
	private boolean compressible;

	/**
	 * The one-argument form defaults to the incompressible choice.
	 */
	public CompressibilityFeature(AppContext context)
	throws FlException
	{
		super(TransportDB.Res.CompressibilityProperty.name(), TransportDB.Res.CompressibilityProperty.descr(), context);
		this.compressible = false;
	}

	public CompressibilityFeature(AppContext context, boolean compressible) throws FlException {
		super(TransportDB.Res.CompressibilityProperty.name(), TransportDB.Res.CompressibilityProperty.descr(), context);
		this.compressible = compressible;
	}

	/**
	 * Empty arrays mean this property adds no model-level or physics-level behaviour of its own.
	 */
	public ModelHook[] getModelHooks(PhysicsProp prop, AppContext context) {
		return new ModelHook[0];
	}

	public PhysicsHook[] getPhysicsHooks(PhysicsProp prop, AppContext context) {
		return new PhysicsHook[0];
	}

	protected FeatureHook[] getFeatureHooks() {
		FeatureHook[] hooks = { this };
		return hooks;
	}

	public void defineDependencies(PropertyBuilder builder, AppContext context)
	{
	}

	public void setDefaults(PropertyBuilder builder, AppContext context) {
		// The default choice follows the formulation requested at construction
		if (this.compressible)
			builder.setChoice(TransportDB.Res.Compressibility.name(), TransportDB.Res.CompressibleMALT03.name());
		else
			builder.setChoice(TransportDB.Res.Compressibility.name(), TransportDB.Res.Incompressible.name());
	}

	public void defineGroups(PropertyBuilder builder, AppContext context)
	{
	}

	public void defineParameters(PropertyBuilder builder, AppContext context) {
		builder.defineProperty(TransportDB.Res.Compressibility.name(), TransportDB.Res.Compressibility.descr());
	}

	public void defineOptions(PropertyBuilder builder, AppContext context) {
		String incompressibleName = TransportDB.Res.Incompressible.name();
		String compressibleOption = TransportDB.Res.CompressibleMALT03.name();
		// The names array and the descriptions array must stay in the same order: index 0 is
		// incompressible and index 1 is the compressible option.
		String[] optionNames = { incompressibleName, compressibleOption };
		String incompressibleDescr = TransportDB.Res.Incompressible.descr();
		// compressibleOption is reused here, so from this line on it holds the description, not
		// the name.
		compressibleOption = TransportDB.Res.CompressibleMALT03.descr();
		String[] optionDescrs = { incompressibleDescr, compressibleOption };
		builder.defineOptions(TransportDB.Res.Compressibility.name(), new String[][] { optionNames, optionDescrs });
	}
}
