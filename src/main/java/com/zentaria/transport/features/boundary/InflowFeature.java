/*
 * Sets up an inflow boundary on top of InletFeature. getFeatureHooks fixes the inputs the boundary
 * offers: a molar mass and a mass flux quantity with defaults, the common inputs, inflow
 * definitions, turbulence, and level-set and phase-field setup. The two add-inlet methods read the
 * model's multiphase flow setting and the boundary type, then add level-set or phase-field hooks
 * and, for laminar inflow, an inlet/outlet boundary. The model-hook list and the physics-hook list
 * get the same choices. Velocity correction is left empty, and fluid momentum gets a two-phase
 * turbulence source.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.stdfeatures.CommonInputFeature;
import com.zentaria.applapi.util.QuantityInputFeature;
import com.zentaria.model.applapi.FeatureInputEvent;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.physics.InflowBoundaryDefinitions;
import com.zentaria.transport.physics.LevelSetSetup;
import com.zentaria.transport.physics.PhaseFieldFraction;
import com.zentaria.transport.boundary.InletOutletBoundary;
import com.zentaria.transport.boundary.TurbulenceFeature;
import com.zentaria.transport.boundary.TwoPhaseTurbulenceSource;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

import java.util.Vector;

public class InflowFeature extends InletFeature {		
	public InflowFeature(AppContext context) throws FlException {
		super(context);
	}

	@Override
	protected FeatureHook[] getFeatureHooks() {
		Vector<FeatureHook> features = new Vector<FeatureHook>();

		// One quantity input with a single component whose default string carries its unit, and
		// whose match mode is set to Disable.
		QuantityInputFeature input = new QuantityInputFeature(PhysicalQuantityID.MOLARMASS, 
				new String[][] {{"0.032[kg/mol]"}});
		input.setMatch(FeatureInputEvent.Match.Disable);
		features.add(input);
		
		// The same local is reused for a second scalar input with default "0", again with match
		// mode Disable.
		input = new QuantityInputFeature(PhysicalQuantityID.MASSFLUX, 
			new String[][] {{"0"}});
		input.setMatch(FeatureInputEvent.Match.Disable);
		features.add(input);		
		
		features.add(new CommonInputFeature());
		features.add(new InflowBoundaryDefinitions());
		features.add(new TurbulenceFeature(TransportDB.Res.BoundaryCondition.name()));
		features.add(new LevelSetSetup(false));
		features.add(new PhaseFieldFraction(false));

		// The list order is the order of the returned hook array.
		return features.toArray(new FeatureHook[features.size()]);
	}
	
	/**
	 * Overridden with no body, so this boundary adds nothing to fds for velocity correction.
	 */
	@Override
	protected void addVelocityCorrection(PhysicsFeature feature, AppContext ac, String bndType, Vector<ModelHook> fds) {
	}

	@Override
	protected void addInletVariables(PhysicsFeature feature, AppContext ac, String bndType, Vector<ModelHook> fds) {
		// Level set is tested first and phase field only otherwise, so at most one of the two is
		// added. Any other flow model adds neither. addInletPhysics repeats this test and must
		// stay in step with it.
		if (ac.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).
				getString(TransportDB.Res.MultiphaseFlowModel.name()).equals(TransportDB.Res.TwoPhaseFlowLevelSet.name()))
			fds.add(new LevelSetSetup(false));
		else if (ac.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).
				getString(TransportDB.Res.MultiphaseFlowModel.name()).equals(TransportDB.Res.TwoPhaseFlowPhaseField.name())	)
			fds.add(new PhaseFieldFraction(false));

		// Only the LaminarInflow boundary type gets an InletOutletBoundary, built with true and
		// this feature's tag.
		if (feature.getString(bndType).equals(TransportDB.Res.LaminarInflow.name()))
			fds.add(new InletOutletBoundary(true, feature.tag()));
	}

	@Override
	protected void addInletPhysics(PhysicsFeature feature, AppContext ac, String bndType, Vector<PhysicsHook> fds) {
		// Same branching as addInletVariables, but the hooks go into the physics-hook list.
		if (ac.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).
				getString(TransportDB.Res.MultiphaseFlowModel.name()).equals(TransportDB.Res.TwoPhaseFlowLevelSet.name()))
			fds.add(new LevelSetSetup(false));
		else if (ac.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).
				getString(TransportDB.Res.MultiphaseFlowModel.name()).equals(TransportDB.Res.TwoPhaseFlowPhaseField.name())	)
			fds.add(new PhaseFieldFraction(false));

		if (feature.getString(bndType).equals(TransportDB.Res.LaminarInflow.name()))
			fds.add(new InletOutletBoundary(true, feature.tag()));         		
	}
	
	@Override
	protected void addFluidMomentum(Vector<ModelHook> features) {
		// Appends one two-phase turbulence source to the momentum hook list and adds nothing else.
		features.add(new TwoPhaseTurbulenceSource());	
	}
}
