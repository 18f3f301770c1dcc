/*
 * Supplies the transport term of a projection-based flow feature for multiphase flow and adds no
 * projection correction. In a two-phase level-set model it fills the extended bundle with the
 * delta, sigma and intnorm field variables of the velocity field before building the multiphase
 * term.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.transport.util.TransportExpressions;
import com.zentaria.transport.util.TransportExpressions.ExpressionBundle;
import com.zentaria.transport.util.TransportExpressions.ExtendedExpressionBundle;

public class LevelSetFlowFormulation extends ProjectionFeature
{
	public LevelSetFlowFormulation() {
		// Passes false to the ProjectionFeature constructor.
		super(false);
	}

	/**
	 * Left empty, so this feature contributes no projection correction.
	 */
	@Override
	protected void addProjectionCorrection(Appl2Model m, AppContext ctx, PhysicsFeature pf) 
	{
	}

	@Override
	protected Expression buildTransportExpression(Appl2Model m, AppContext ctx, ExpressionBundle expr, PhysicsFeature pf) 
	{
		// The incoming bundle is wrapped, so only the extended copy gets the level-set fields
		// assigned below.
		ExtendedExpressionBundle exprPump = new ExtendedExpressionBundle(expr);
        if (isTwoPhaseLevelSet(ctx))
        {
        	String[] var = { PhysicalQuantityID.VELOCITY.fieldName() };
        	exprPump.stressTerm = m.getFieldVariable(Var.delta, var);
        	exprPump.divergenceTerm = m.getFieldVariable(Var.sigma, var);
        	exprPump.gradientTerm = m.getFieldVariable(Var.intnorm, var);
        }
        // The same call runs whether or not the level-set branch filled the extended fields.
        return TransportExpressions.getMultiphaseTerm(m, ctx, pf, exprPump, true);
	}

	private boolean isTwoPhaseLevelSet(AppContext ctx) 
	{
		// The null check on the multiphase property makes a model without it count as not
		// two-phase level set.
		boolean result = (ctx.getProp(Res.MultiphaseProperty.name()) != null && ctx.getModelApplProp(Res.MultiphaseProperty.name()).getString(Res.MultiphaseFlowModel.name()).equals(Res.TwoPhaseFlowLevelSet.name()));
		return result;
	}
	
}
