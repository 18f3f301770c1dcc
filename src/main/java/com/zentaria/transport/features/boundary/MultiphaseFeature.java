/*
 * A symmetry fluid feature whose model hooks depend on the multiphase flow model. A level-set
 * model gets a ConstrainedVariable and a ConservativeConvectionConstraint, and a phase-field model
 * gets a ConstrainedVariable and a PhaseFieldSetup.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ModelHook;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.physics.ConservativeConvectionConstraint;
import com.zentaria.transport.physics.PhaseFieldSetup;
import com.zentaria.transport.boundary.ConstrainedVariable;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

public class MultiphaseFeature extends SymmetryFluidFeature
{


	public MultiphaseFeature(AppContext appContext) throws FlException
	{
		super(appContext);

	}


	@Override
	public ModelHook[] getModelHooks(PhysicsFeature parentFeature, AppContext appContext)
	{
		ModelHook[] vector;

		if (appContext.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).getString(TransportDB.Res.MultiphaseFlowModel.name()).equals(TransportDB.Res.TwoPhaseFlowLevelSet.name()))
		{
			vector = new ModelHook[]{ new ConstrainedVariable(), new ConservativeConvectionConstraint(false) };
			return vector;
		}
		else if (appContext.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).getString(TransportDB.Res.MultiphaseFlowModel.name()).equals(TransportDB.Res.TwoPhaseFlowPhaseField.name()))
		{
			vector = new ModelHook[]{ new ConstrainedVariable(), new PhaseFieldSetup(false) };
			return vector;
		}
		else return new ModelHook[0];

	}


}
