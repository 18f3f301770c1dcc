/*
 * Implements a plasma boundary feature that can impose an electron flux and an electron energy
 * flux. Each flux is switched on by its own check box, which reveals its value. The feature sits
 * on entities one dimension below the highest space dimension, is of contributing type, and
 * requires a plasma license. The equations themselves come from InfluxBoundary, which is created
 * fresh for both the model and the physics hook lists. getGammaScaling pairs the two flux symbols
 * with the user's influx values.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.GammaScaling;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.SymbolMap;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.transport.electron.InfluxBoundary;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.util.license.LicenseType;

/**
 * Implements the influx source feature in the plasma module
 * 
 * 
 */
public class InfluxSource extends ApplFeatureImpl implements FeatureHook {
	public InfluxSource(AppContext ac) {
		super(PlasmaDB.Res.FluxDriftDiffusion, ac);
	}

	@Override
	public int[] getDimensions(AppContext ac, int dim) {
		// For a 3D model, getSDimMax() is 3, so this returns {2} and the feature applies to
		// boundary faces.
		return new int[] { ac.getSDimMax() - 1 };
	}

	@Override
	public ModelHook[] getModelHooks(PhysicsFeature physicsNode, AppContext ac) {
		// A new InfluxBoundary is created on every call, so it shares no state with this feature
		// or with the instance from getPhysicsHooks.
		return new ModelHook[] { new InfluxBoundary() };
	}

	@Override
	public IApplFeature.Type getType() {
		return IApplFeature.Type.CONTRIBUTING;
	}

	@Override
	public PhysicsHook[] getPhysicsHooks(PhysicsFeature physicsNode, AppContext ac) {
		return new PhysicsHook[] { new InfluxBoundary() };
	}

	@Override
	public LicenseType[] licenseRequirements() {
		return new LicenseType[] { LicenseType.PLASMA };
	}

	/**
	 * Returns an array with the owner object
	 */
	@Override
	protected FeatureHook[] getFeatureHooks() {
		return new FeatureHook[] { this };
	}

	@Override
	public void defineDependencies(PropertyBuilder pb, AppContext ac) {
		// Each value is shown only while its check box holds "1". ne_influx follows influxne and
		// en_influx follows influxen.
		pb.addActivation(PlasmaDB.Var.ne_influx.name(), PlasmaDB.Var.influxne.name(), new String[] { "1" }, true);
		pb.addActivation(PlasmaDB.Var.en_influx.name(), PlasmaDB.Var.influxen.name(), new String[] { "1" }, true);
	}

	@Override
	public void setDefaults(PropertyBuilder pb, AppContext ac) {

	}

	@Override
	public void defineGroups(PropertyBuilder pb, AppContext ac) {

	}

	@Override
	public void defineParameters(PropertyBuilder pb, AppContext ac) {
		// Each check box is registered just before the value it controls, matching the activation
		// pairs above.
		pb.addSpec(PlasmaDB.Var.influxne.name(), new BooleanSpec(PlasmaDB.Var.influxne.descr()));
		pb.addVar(PlasmaDB.Var.ne_influx);
		pb.addSpec(PlasmaDB.Var.influxen.name(), new BooleanSpec(PlasmaDB.Var.influxen.descr()));
		pb.addVar(PlasmaDB.Var.en_influx);
	}

	@Override
	public void defineOptions(PropertyBuilder pb, AppContext ac) {

	}

	public GammaScaling getGammaScaling(StudyFeature sf, PhysicsFeature pf, AppContext ac) {
		// There is one SymbolMap per flux: Gamma is paired with ne_influx and Gammaeps with
		// en_influx.
		SymbolMap[] cornerGammas = { new SymbolMap().map(PlasmaDB.Var.Gamma.symbol(), PlasmaDB.Var.ne_influx.symbol()),
				new SymbolMap().map(PlasmaDB.Var.Gammaeps.symbol(), PlasmaDB.Var.en_influx.symbol()) };

		return new GammaScaling(cornerGammas);
	}
}
