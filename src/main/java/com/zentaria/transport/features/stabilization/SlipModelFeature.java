/*
 * Declares a property feature that holds the slip model choice: homogeneous flow,
 * Hadamard-Rybczynski, Schiller-Naumann or a user-defined option, with homogeneous flow as the
 * default. It adds no hooks, dependencies or groups. Only its default, description and allowed
 * values are registered, through PropertyBuilder callbacks that reach it because getFeatureHooks
 * returns this object.
 */
package com.zentaria.transport.features.stabilization;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropFeatureImpl;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

public class SlipModelFeature extends PropFeatureImpl implements FeatureHook {

	public SlipModelFeature(AppContext ac) throws FlException
	{
		super(TransportDB.Res.SlipModel.name(), TransportDB.Res.SlipModel.descr(), ac);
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
		// HomogeneousFlow is also the first entry of the allowed list in defineOptions, so the
		// default and the first option agree.
		b.setDefault(TransportDB.Res.SlipModel.name(), TransportDB.Res.HomogeneousFlow.name());
	}

	public void defineGroups(PropertyBuilder b, AppContext ac)
	{

	}

	public void defineParameters(PropertyBuilder b, AppContext ac)
	{
		b.addDescription(TransportDB.Res.SlipModel.name(), TransportDB.Res.SlipModel.descr());
	}

	public void defineOptions(PropertyBuilder b, AppContext ac)
	{
		// Names in row one and descriptions in row two pair up by index across all four entries.
		b.setAllowedValues(TransportDB.Res.SlipModel.name(), new String[][] {
				{TransportDB.Res.HomogeneousFlow.name(), TransportDB.Res.HadamardRybczynski.name(), TransportDB.Res.SchillerNaumann.name(), TransportDB.Res.userdef.name()},
				{TransportDB.Res.HomogeneousFlow.descr(), TransportDB.Res.HadamardRybczynski.descr(), TransportDB.Res.SchillerNaumann.descr(), TransportDB.Res.userdef.descr()}
		});
	}

}
