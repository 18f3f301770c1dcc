/*
 * Defines the RANS stabilization property, with check boxes for streamline, crosswind and
 * isotropic diffusion and the ck_RANS and delidRANS values. Every parameter it adds is enabled
 * only while the turbulence property's model type is RANS. It also acts as its own feature hook.
 * It adds MetricTensorAssign as its one physics hook and adds no model hooks.
 * SpalartAllmarasTurbulence reads these settings to decide which stabilization variables to define
 * and which contributions to add.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.PropertyDefinition;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.transport.boundary.MetricTensorAssign;
import com.zentaria.transport.util.TransportDB;

public class RANSStabilization extends PropertyDefinition 
	implements FeatureHook {
	
	public RANSStabilization(IApplMode apiAppMode) {
		
		super(TransportDB.Res.RANSStabilization.name(), 
				TransportDB.Res.RANSStabilization.descr(), apiAppMode);		
	}
	
	public ModelHook[] getModelHooks(PhysicsProp prop, AppContext apiCtx) {
	
		return new ModelHook[] {
				
		};
	}
	
	public PhysicsHook[] getPhysicsHooks(PhysicsProp prop, AppContext apiCtx) {
		
		return new PhysicsHook[] {
				
			new MetricTensorAssign()
		};
	}
	
	protected FeatureHook[] getFeatureHooks() {
		return new FeatureHook [] {
			this
		};
	}
	
	public void defineDependencies(PropertyBuilder pb, AppContext apiCtx) {
		
		// A single activator is shared, so every parameter below becomes active under the same
		// RANS condition.
		ParamActivator[] trbModelActv = new ParamActivator[] {

			new ParamActivator(TransportDB.Res.TurbulenceModelType.name(), 
					
					new String[] {TransportDB.Res.RANS.name()}, 
					TransportDB.Res.TurbulenceProperty.name())
		};
		
		// ck_RANS is enabled only while the crosswind check box holds "1", and delidRANS only
		// while the isotropic check box does.
		pb.addEnabledParameter(TransportDB.Var.ck_RANS.name(), 
				TransportDB.Res.RANSCrosswindDiffusion.name(), 
				new String[] {"1"}, trbModelActv, false);
		pb.addEnabledParameter(TransportDB.Var.delidRANS.name(), 
				TransportDB.Res.RANSIsotropicDiffusion.name(),
				new String[] {"1"}, trbModelActv, false);	
		// The three check boxes are tied to the RANS activator, so they are active only for the
		// RANS model type.
		pb.addParameter(apiCtx, TransportDB.Res.RANSCrosswindDiffusion.name(), 
				trbModelActv[0], false);
		pb.addParameter(apiCtx, TransportDB.Res.RANSIsotropicDiffusion.name(), 
				trbModelActv[0], false);
		pb.addParameter(apiCtx, TransportDB.Res.RANSStreamlineDiffusion.name(), 
				trbModelActv[0], false);
	}
	
	public void setDefaults(PropertyBuilder pb, AppContext apiCtx) {
		
		// Crosswind and streamline diffusion start on and isotropic diffusion starts off, so
		// delidRANS keeps its 0.25 default but stays inactive until isotropic is checked.
		pb.setDefault(TransportDB.Res.RANSCrosswindDiffusion.name(), "1");
		pb.setDefault(TransportDB.Res.RANSStreamlineDiffusion.name(), "1");
		pb.setDefault(TransportDB.Res.RANSIsotropicDiffusion.name(), "0");
		pb.setDefault(TransportDB.Var.delidRANS.name(), "0.25");
		pb.setDefault(TransportDB.Var.ck_RANS.name(), "1");
	}
	
	public void defineGroups(PropertyBuilder pb, AppContext apiCtx) {
		
	}
	
	public void defineParameters(PropertyBuilder pb, AppContext apiCtx) {
		
		// Order sets the layout: each variable is added right after the check box that enables it.
		pb.addCheckBox(TransportDB.Res.RANSStreamlineDiffusion.name(), 
				new BooleanSpec(TransportDB.Res.RANSStreamlineDiffusion.descr()));
		pb.addCheckBox(TransportDB.Res.RANSCrosswindDiffusion.name(), 
				new BooleanSpec(TransportDB.Res.RANSCrosswindDiffusion.descr()));
		pb.addVariable(TransportDB.Var.ck_RANS);
		pb.addCheckBox(TransportDB.Res.RANSIsotropicDiffusion.name(), 
				new BooleanSpec(TransportDB.Res.RANSIsotropicDiffusion.descr()));
		pb.addVariable(TransportDB.Var.delidRANS);		
	}
	
	public void defineOptions(PropertyBuilder pb, AppContext apiCtx) {
		
	}
}
