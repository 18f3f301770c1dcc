/*
 * Declares an exclusive point constraint built around the p0 variable. defineParameters adds p0 as
 * the only variable. The model hook and the physics hook each return a newly created
 * VariableAssign for p0 on every call. ConstraintSettings is listed next to the feature itself as
 * a feature hook. The class declares no defaults, groups, options or license requirements.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureBase;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.stdfeatures.ConstraintSettings;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.boundary.VariableAssign;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.license.LicenseType;

public class PressurePointFeature
extends FeatureBase
implements FeatureHook
{
	public PressurePointFeature(AppContext context)
	{
		super(TransportDB.Res.PressurePointConstraint.name(), TransportDB.Res.PressurePointConstraint.descr(), TransportDB.Res.PressurePointConstraint.shortName(), context);
	}

	public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context)
	{
		VariableAssign p0Assign = new VariableAssign(TransportDB.Var.p0);
		return new ModelHook[] { p0Assign };
	}

	public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context)
	{
		VariableAssign p0Assign = new VariableAssign(TransportDB.Var.p0);
		return new PhysicsHook[] { p0Assign };
	}

	public int[] getDimensions(AppContext context, int paramInt)
	{
		// new int[1] holds a single 0, so the feature applies only to dimension-0 entities
		// whatever paramInt is.
		return new int[1];
	}

	public IApplFeature.Type getType() {
		// EXCLUSIVE marks the feature as exclusive, not contributing.
		return IApplFeature.Type.EXCLUSIVE;
	}

	protected FeatureHook[] getFeatureHooks() {
		FeatureHook[] hooks = { this, new ConstraintSettings() };
		return hooks;
	}

	public void defineDependencies(PropertyBuilder builder, AppContext context) {
	}

	public void setDefaults(PropertyBuilder builder, AppContext context) {
	}

	public void defineGroups(PropertyBuilder builder, AppContext context) {
	}

	public void defineParameters(PropertyBuilder builder, AppContext context) {
		builder.addVariable(TransportDB.Var.p0);
	}

	public void defineOptions(PropertyBuilder builder, AppContext context) {
	}

	public LicenseType[] licenseRequirements() {
		return new LicenseType[0];
	}
}
