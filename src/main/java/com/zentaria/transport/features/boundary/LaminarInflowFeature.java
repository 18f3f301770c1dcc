/*
 * Registers a laminar-inflow inlet boundary and supplies the inputs that configure it. The two add
 * methods check whether the feature's inflow-type string equals the laminar-inflow resource name.
 * On a match, each adds one new InletOutletBoundary built from the feature tag: one goes to the
 * model-hook list and one to the physics-hook list. getFeatureHooks returns the input hooks in a
 * fixed order, starting with molar mass and mass flux quantities and ending with the turbulence
 * and Spalart-Allmaras inputs.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.stdfeatures.StandardFeatureInput;
import com.zentaria.applapi.util.QuantityInput;
import com.zentaria.model.applapi.FeatureInputEvent;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.physics.InflowBoundaryDefinitions;
import com.zentaria.transport.boundary.InletOutletBoundary;
import com.zentaria.transport.boundary.SpalartAllmarasModel;
import com.zentaria.transport.boundary.TurbulenceFeature;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

public class LaminarInflowFeature extends InletFeature
{

	public LaminarInflowFeature(ResourceDataBase resources, AppContext apiCtx) {
		
		super(resources, apiCtx);
	}
	
	@Override
	protected void addInletVariables(PhysicsFeature physicsFeature,
			AppContext apiCtx, String inflowType,
			Vector<com.zentaria.applapi.ModelHook> modelHooks) {
		
		// Reads the string stored under the parameter named by inflowType, so a feature set to any
		// other inflow type adds nothing; addInletPhysics repeats the same test so variables and
		// physics are registered together or not at all.
		if (physicsFeature.getString(inflowType).equals(TransportDB.Res.LaminarInflow.name())) {
			
			modelHooks.add(new InletOutletBoundary(true, physicsFeature.tag()));			
		}
	}

	@Override
	protected void addInletPhysics(PhysicsFeature physicsFeature,
			AppContext apiCtx, String inflowType,
			Vector<com.zentaria.applapi.PhysicsHook> physicsHooks) {
		
		if (physicsFeature.getString(inflowType).equals(TransportDB.Res.LaminarInflow.name())) {
			
			physicsHooks.add(new InletOutletBoundary(true, physicsFeature.tag()));			
		}
	}

	@Override
	public LicenseType[] licenseRequirements() {
		
		// An empty array means no license type is needed for this feature.
		return new LicenseType[] {};
	}

	@Override
	protected FeatureHook[] getFeatureHooks() {
		
		Vector<FeatureHook> inputs = new Vector<FeatureHook> ();
	
		// Molar mass and mass flux inputs, matching disabled
		QuantityInput mMolarMass = new QuantityInput(PhysicalQuantityID.MOLARMASS, new String[][] {{"0.032[kg/mol]"}});
		mMolarMass.setMatch(FeatureInputEvent.Match.Disable);
		inputs.add(mMolarMass);
		
		// The mass flux default is the plain expression "0" with no unit.
		QuantityInput mMassFlux = new QuantityInput(PhysicalQuantityID.MASSFLUX, 
				new String[][] {{"0"}});
		
		mMassFlux.setMatch(FeatureInputEvent.Match.Disable);
		inputs.add(mMassFlux);
		
		inputs.add(new StandardFeatureInput());
	
		inputs.add(new InflowBoundaryDefinitions());

		// The turbulence input is tied to the parameter named by the boundary-condition resource.
		inputs.add(new TurbulenceFeature(
				TransportDB.Res.BoundaryCondition.name()));
		
		inputs.add(new SpalartAllmarasModel());
		
		// The returned array keeps the order in which the hooks were added above.
		return (FeatureHook[]) 
			inputs.toArray(new FeatureHook[inputs.size()]);
	}
}
