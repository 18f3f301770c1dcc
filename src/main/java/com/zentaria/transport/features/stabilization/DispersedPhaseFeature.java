/*
 * Declares a property feature with one setting, the kind of dispersed phase, which offers solid
 * particles or liquid droplets/bubbles and defaults to solid particles. It contributes no model or
 * physics hooks. All of its work runs through the PropertyBuilder callbacks, which reach this
 * object because getFeatureHooks returns it.
 */
package com.zentaria.transport.features.stabilization;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropFeatureImpl;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

public class DispersedPhaseFeature extends PropFeatureImpl implements FeatureHook {

	public DispersedPhaseFeature(AppContext ac) throws FlException
	{
		super(TransportDB.Res.DispersedPhase.name(), TransportDB.Res.DispersedPhase.descr(), ac);
	}

	public ModelHook[] getModelHooks(PhysicsProp physicsProp, AppContext ac)
	{
		return new ModelHook[0];
	}

	public PhysicsHook[] getPhysicsHooks(PhysicsProp physicsProp, AppContext ac)
	{
		return new PhysicsHook[0];
	}

	protected FeatureHook[] getFeatureHooks()
	{
		return new FeatureHook[] {this};
	}

	public void defineDependencies(PropertyBuilder b, AppContext ac)
	{

	}

	public void setDefaults(PropertyBuilder b, AppContext ac)
	{
		// The default is the SolidParticles name, which is also the first entry in the
		// allowed-value list built in defineOptions.
		b.setDefault(TransportDB.Res.DispersedPhase.name(), TransportDB.Res.SolidParticles.name());
	}

	public void defineGroups(PropertyBuilder b, AppContext ac)
	{
		b.addGroup(TransportDB.Res.DispersedPhase.descr(), new String[] {TransportDB.Res.DispersedPhase.name()}).expand();
	}

	public void defineParameters(PropertyBuilder b, AppContext ac)
	{
		b.addDescription(TransportDB.Res.DispersedPhase.name(), TransportDB.Res.DispersedPhase.descr());
	}

	public void defineOptions(PropertyBuilder b, AppContext ac)
	{
		// Row one holds the stored names and row two their descriptions, matched by index, so both
		// rows must keep the same length and order.
		b.setAllowedValues(TransportDB.Res.DispersedPhase.name(), new String[][] {
				{TransportDB.Res.SolidParticles.name(), TransportDB.Res.LiquidDropletsBubbles.name()},
				{TransportDB.Res.SolidParticles.descr(), TransportDB.Res.LiquidDropletsBubbles.descr()}
		});
	}

}
