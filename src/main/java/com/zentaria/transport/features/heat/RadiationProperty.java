/*
 * Property that holds the radiation method settings: the method (area or hemicube), an integration
 * order, and a resolution. Integration order is tied to the method value area, and resolution to
 * hemicube. The defaults are hemicube, 4 and 256. The property adds no model or physics hooks and
 * acts only as its own feature hook. It also attaches a RadiationGroupEventHandler for
 * RadiationGroups.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplProperty;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.transport.util.HeatDB.Res;

public class RadiationProperty extends ApplProperty implements FeatureHook {
	public RadiationProperty(AppContext context) {
		super(Res.RadiationProperty.name(), Res.RadiationProperty.descr(), context);
	}

	public ModelHook[] getModelHooks(PhysicsProp prop, AppContext context) {
		return new ModelHook[0];
	}

	public PhysicsHook[] getPhysicsHooks(PhysicsProp prop, AppContext context) {
		return new PhysicsHook[0];
	}

	protected FeatureHook[] getFeatureHooks() {
		return new FeatureHook[] { this };
	}

	protected EventHandler[] getEventHandlers(AppContext context, PhysicsProp prop) {
		return new EventHandler[] { new RadiationGroupEventHandler(Res.RadiationGroups.name()) };
	}

	public void defineDependencies(PropertyBuilder builder, AppContext context) {
		// Links the method to SurfaceToSurfaceRadiation with value "1" only when that property
		// exists; otherwise the step is skipped.
		if (context.getProp(Res.SurfaceToSurfaceRadiation.name()) != null) {
			builder.addPropDependency(context, Res.SurfaceToSurfaceRadiation.name(),
					Res.RadiationMethod.name(), Res.SurfaceToSurfaceRadiation.name(),
					new String[] { "1" }, false);
		}

		// Integration order depends on RadiationMethod being area, and resolution on it being
		// hemicube, so only one of the two follows the current method.
		builder.addDependency(Res.RadiationIntegrationOrder.name(), Res.RadiationMethod.name(),
				new String[] { Res.area.name() }, false);
		builder.addDependency(Res.RadiationResolution.name(), Res.RadiationMethod.name(),
				new String[] { Res.hemicube.name() }, false);
	}

	public void setDefaults(PropertyBuilder builder, AppContext context) {
		// The default method is hemicube, so resolution is the setting linked to the initial
		// method. Both numeric defaults appear in the allowed lists defined below.
		builder.setDefault(Res.RadiationMethod.name(), Res.hemicube.name());
		builder.setDefault(Res.RadiationIntegrationOrder.name(), "4");
		builder.setDefault(Res.RadiationResolution.name(), "256");
	}

	public void defineGroups(PropertyBuilder builder, AppContext context) {
	}

	public void defineParameters(PropertyBuilder builder, AppContext context) {
		builder.setDescription(Res.RadiationMethod.name(), Res.RadiationMethod.descr());
		builder.setDescription(Res.RadiationIntegrationOrder.name(), Res.RadiationIntegrationOrder.descr());
		builder.setDescription(Res.RadiationResolution.name(), Res.RadiationResolution.descr());
	}

	public void defineOptions(PropertyBuilder builder, AppContext context) {
		builder.setAllowedValues(Res.RadiationMethod.name(),
				new ResourceDataBase[] { Res.area, Res.hemicube });
		// Both rows hold the same even orders, 0 to 8 in steps of 2.
		builder.setAllowedStrings(Res.RadiationIntegrationOrder.name(),
				new String[][] { { "0", "2", "4", "6", "8" }, { "0", "2", "4", "6", "8" } });
		// Powers of two from 32 to 4096, repeated identically in both rows; the default 256 is one
		// of them.
		builder.setAllowedStrings(Res.RadiationResolution.name(),
				new String[][] { { "32", "64", "128", "256", "512", "1024", "2048", "4096" },
						{ "32", "64", "128", "256", "512", "1024", "2048", "4096" } });
	}
}
