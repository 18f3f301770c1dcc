/*
 * Holds the source stabilization settings: a check box for source stabilization, on by default,
 * and a tuning value zeta, default 1. zeta is shown only while the check box is on. The property
 * contributes no model or physics hooks, so it only shapes the settings form. Other code reads
 * these parameters. Both parameters sit in one group labelled by the stabilization description and
 * annotated as advanced stabilization settings.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplPropImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.nativeutil.properties.IAnnotation;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

/**
 * The settings for global stabilization. Sets default values and establishes connectivity.
 * 
 */
public class StabilizationSettings extends ApplPropImpl implements FeatureHook {

	public StabilizationSettings(AppContext ac) throws FlException {

		super(TransportDB.Res.Stabilization.name(), TransportDB.Res.Stabilization.descr(), ac);

	}

	/*
	 * Subfeatures and connectivity nodes:
	 */

	@Override
	public ModelHook[] getModelHooks(PhysicsProp ep, AppContext ac) {
		
		// The returned array is empty, so no model contribution is made from this property.
		return new ModelHook[] {};
	}

	@Override
	public PhysicsHook[] getPhysicsHooks(PhysicsProp ep, AppContext ac) {
		
		// The returned array is empty, so no physics contribution is made either.
		return new PhysicsHook[] {};
	}

	/**
	 * Returns an array with the owner object
	 */
	@Override
	protected FeatureHook[] getFeatureHooks() {
		return new FeatureHook[] { this };
	}

	/* ************************************************************************** */
	/* Feature Hook */
	/* ************************************************************************** */
	@Override
	public void defineDependencies(PropertyBuilder pb, AppContext ac) {
		// zeta is visible only while SourceStabilization holds "1", the checked state of its
		// boolean spec.
		pb.addActivation(PlasmaDB.Var.zeta.name(), PlasmaDB.Res.SourceStabilization.name(), new String[] { "1" }, false);

	}

	@Override
	public void setDefaults(PropertyBuilder pb, AppContext ac) {
		pb.setDefault(PlasmaDB.Var.zeta.name(), "1");
		// "1" makes the check box start checked, so zeta is visible by default.
		pb.setDefault(PlasmaDB.Res.SourceStabilization.name(), "1");
	}
	

	@Override
	public void defineGroups(PropertyBuilder pb, AppContext ac) {
		// The group is named by the stabilization description, not its name, and is tagged as an
		// advanced stabilization section.
		pb.addGroup(TransportDB.Res.Stabilization.descr(), new String[]{PlasmaDB.Res.SourceStabilization.name(),PlasmaDB.Var.zeta.name()})
				.node().annotate().advanced().setType(IAnnotation.AdvancedType.STABILIZATION);
	}

	@Override
	public void defineParameters(PropertyBuilder pb, AppContext ac) {
		pb.addVar(PlasmaDB.Var.zeta).singleCard();
		pb.addSpec(PlasmaDB.Res.SourceStabilization.name(), new BooleanSpec(PlasmaDB.Res.SourceStabilization.descr()));
	}

	@Override
	public void defineOptions(PropertyBuilder pb, AppContext ac) {
		
		
	}

}
