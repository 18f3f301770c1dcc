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
	public PressurePointFeature(AppContext paramAppContext)
	{
		super(TransportDB.Res.PressurePointConstraint.name(), TransportDB.Res.PressurePointConstraint.descr(), TransportDB.Res.PressurePointConstraint.shortName(), paramAppContext);
	}

	public ModelHook[] getModelHooks(PhysicsFeature paramPhysicsFeature, AppContext paramAppContext)
	{
		VariableAssign localVariableAssign = new VariableAssign(TransportDB.Var.p0);
		return new ModelHook[] { localVariableAssign };
	}

	public PhysicsHook[] getPhysicsHooks(PhysicsFeature paramPhysicsFeature, AppContext paramAppContext)
	{
		VariableAssign localVariableAssign = new VariableAssign(TransportDB.Var.p0);
		return new PhysicsHook[] { localVariableAssign };
	}

	public int[] getDimensions(AppContext paramAppContext, int paramInt)
	{
		return new int[1];
	}

	public IApplFeature.Type getType() {
		return IApplFeature.Type.EXCLUSIVE;
	}

	protected FeatureHook[] getFeatureHooks() {
		FeatureHook[] arrayOfFeatureHook = { this, new ConstraintSettings() };
		return arrayOfFeatureHook;
	}

	public void defineDependencies(PropertyBuilder paramPropertyBuilder, AppContext paramAppContext) {
	}

	public void setDefaults(PropertyBuilder paramPropertyBuilder, AppContext paramAppContext) {
	}

	public void defineGroups(PropertyBuilder paramPropertyBuilder, AppContext paramAppContext) {
	}

	public void defineParameters(PropertyBuilder paramPropertyBuilder, AppContext paramAppContext) {
		paramPropertyBuilder.addVariable(TransportDB.Var.p0);
	}

	public void defineOptions(PropertyBuilder paramPropertyBuilder, AppContext paramAppContext) {
	}

	public LicenseType[] licenseRequirements() {
		return new LicenseType[0];
	}
}
