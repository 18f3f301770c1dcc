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
	private boolean compressible;

	public CompressibilityFeature(AppContext paramAppContext)
	throws FlException
	{
		super(TransportDB.Res.CompressibilityProperty.name(), TransportDB.Res.CompressibilityProperty.descr(), paramAppContext);
		this.compressible = false;
	}

	public CompressibilityFeature(AppContext paramAppContext, boolean paramBoolean) throws FlException {
		super(TransportDB.Res.CompressibilityProperty.name(), TransportDB.Res.CompressibilityProperty.descr(), paramAppContext);
		this.compressible = paramBoolean;
	}

	public ModelHook[] getModelHooks(PhysicsProp paramPhysicsProp, AppContext paramAppContext) {
		return new ModelHook[0];
	}

	public PhysicsHook[] getPhysicsHooks(PhysicsProp paramPhysicsProp, AppContext paramAppContext) {
		return new PhysicsHook[0];
	}

	protected FeatureHook[] getFeatureHooks() {
		FeatureHook[] arrayOfFeatureHook = { this };
		return arrayOfFeatureHook;
	}

	public void defineDependencies(PropertyBuilder paramPropertyBuilder, AppContext paramAppContext)
	{
	}

	public void setDefaults(PropertyBuilder paramPropertyBuilder, AppContext paramAppContext) {
		// The default choice follows the formulation requested at construction
		if (this.compressible)
			paramPropertyBuilder.setChoice(TransportDB.Res.Compressibility.name(), TransportDB.Res.CompressibleMALT03.name());
		else
			paramPropertyBuilder.setChoice(TransportDB.Res.Compressibility.name(), TransportDB.Res.Incompressible.name());
	}

	public void defineGroups(PropertyBuilder paramPropertyBuilder, AppContext paramAppContext)
	{
	}

	public void defineParameters(PropertyBuilder paramPropertyBuilder, AppContext paramAppContext) {
		paramPropertyBuilder.defineProperty(TransportDB.Res.Compressibility.name(), TransportDB.Res.Compressibility.descr());
	}

	public void defineOptions(PropertyBuilder paramPropertyBuilder, AppContext paramAppContext) {
		String str2 = TransportDB.Res.Incompressible.name();
		String str3 = TransportDB.Res.CompressibleMALT03.name();
		String[] arrayOfString1 = { str2, str3 };
		String str1 = TransportDB.Res.Incompressible.descr();
		str3 = TransportDB.Res.CompressibleMALT03.descr();
		String[] arrayOfString2 = { str1, str3 };
		paramPropertyBuilder.defineOptions(TransportDB.Res.Compressibility.name(), new String[][] { arrayOfString1, arrayOfString2 });
	}
}
