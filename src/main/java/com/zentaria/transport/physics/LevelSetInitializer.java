/*
 * Only when the model includes the transient initialization analysis does this hook add a
 * constraint that holds the level-set variable at 0.5 across the feature's selection; otherwise it
 * contributes nothing, and finish is empty.
 */
package com.zentaria.transport.physics;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportAnalysisOperationProvider;

public class LevelSetInitializer implements ModelHook
{
	public void defineEquations(Appl2Model mph, AppContext context, PhysicsFeature domain)
	{
		if (!mph.hasAnalysis(new AnalysisID[] {TransportAnalysisOperationProvider.TransportAnalysisID.TransientInitialization})) return;
		
		// During transient initialization the level-set variable is constrained to 0.5
		VariableRef phi = mph.getVariable(PhysicalQuantityID.LEVELSETVARIABLE, new String[0]);
		Expression limitinit = new Expression("0.5");	
		// The constraint expression is 0.5 - phi, which is zero exactly when phi equals 0.5. Its
		// test function is passed with it when the constraint is added.
		Expression phiinit = phi.neg().plus(limitinit);
		mph.addConstraint(phiinit, phiinit.test(), domain.selection(), VariableInfo.constraint(phi.getName(), domain));
	}

	public void finish(Appl2Model mph, AppContext context, PhysicsFeature domain)
	{}
}
