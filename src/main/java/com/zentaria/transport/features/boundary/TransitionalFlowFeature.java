/*
 * Defines a property that supplies its own settings UI and no model or physics hooks. It offers a
 * boolean option to neglect the scattering term and a fixed-choice equilibrium function order,
 * which can be first, second or third order and defaults to second. The property returns itself as
 * its only feature hook, so its own define methods build the defaults, groups, parameters and
 * options. Each setting appears in its own group.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PhysicsPropertyBase;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.transport.util.MflDB;
import com.zentaria.util.exceptions.FlException;

import java.util.Vector;

public class TransitionalFlowFeature extends PhysicsPropertyBase implements FeatureHook {
	/**
	 * Returns false, so the standard generated settings UI is used.
	 */
	public boolean useCustomizedGui(IApplMode model) {
		return false;
	}

	public TransitionalFlowFeature(AppContext context) throws FlException {				
		super(MflDB.Res.TransitionalFlowProperties.name(), 
				MflDB.Res.TransitionalFlowProperties.descr(), 
				context);
	}

	@Override
	public ModelHook[] getModelHooks(PhysicsProp prop, AppContext context) {
		// An empty array, not null, so callers that loop over the hooks find nothing to add.
		return new ModelHook[] {};
	}

	@Override
	public PhysicsHook[] getPhysicsHooks(PhysicsProp prop, AppContext context) {
		return new PhysicsHook[] {};
	}

	@Override
	protected FeatureHook[] getFeatureHooks() {
		// Returning this routes the define callbacks below to this same object.
		return new FeatureHook[] 
		    {this};
	}
	
	@Override
	public void defineDependencies(PropertyBuilder inputs, AppContext context) {		
	}
	
	@Override
	public void setDefaults(PropertyBuilder defs, AppContext context) {
		// The default must be one of the resources listed in defineOptions, and SecondOrder is one
		// of them.
		defs.setDefault(MflDB.Res.SpecifyEquilibriumFunction.name(),
				MflDB.Res.SecondOrder.name());
	}
	
	@Override
	public void defineGroups(PropertyBuilder pd, AppContext context) {
		// The boolean and the choice go in separate groups, each labelled with a resource
		// description.
		pd.addGroup(MflDB.Res.TransitionalFlowProperties.descr(), 
			new String[] {
				MflDB.Res.NeglectScatteringTerm.name()
		}).end();	

		pd.addGroup(MflDB.Res.SpecifyEquilibriumFunction.descr(), 
				new String[] {
					MflDB.Res.SpecifyEquilibriumFunction.name()
			}).end();
}

	public void defineParameters(PropertyBuilder ps, AppContext context) {
		ps.addBooleanProperty(MflDB.Res.NeglectScatteringTerm.name(), 
				new BooleanSpec(MflDB.Res.NeglectScatteringTerm.descr()));

		// Declared as a choice with editable(false), so only the options set in defineOptions can
		// be picked.
		ps.addProperty(MflDB.Res.SpecifyEquilibriumFunction.name(), 
				MflDB.Res.SpecifyEquilibriumFunction.descr()).
				 annotate().choice().editable(false);		
	}

	@Override
	public void defineOptions(PropertyBuilder pb, AppContext context) {
		// The order added here is the order the options are offered in.
		Vector<ResourceDataBase> options = new Vector<ResourceDataBase>();
		options.add(MflDB.Res.FirstOrder);
		options.add(MflDB.Res.SecondOrder);
		options.add(MflDB.Res.ThirdOrder);

		pb.setResourceOptions(MflDB.Res.SpecifyEquilibriumFunction.name(), 
				options.toArray(new ResourceDataBase[0]));
	}		
}
