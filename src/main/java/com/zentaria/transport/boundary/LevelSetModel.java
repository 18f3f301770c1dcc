/*
 * Builds the boundary transport term of a fluid boundary feature by passing an extended copy of
 * the default expression bundle to the shared multiphase term builder. When the model's multiphase
 * property selects two-phase level-set flow, the stress, divergence and gradient terms are
 * replaced by the variables delta, sigma and intnorm, each with velocity as the independent
 * variable.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportExpressions;

public class LevelSetModel
  extends FluidBoundaryFeature
{
  public LevelSetModel()
  {
    super(false);
  }

  public LevelSetModel(VariableDataBase vdb)
  {
    super(false, vdb);
  }

  @Override
  protected Expression buildTransportExpression(Appl2Model dock, AppContext context, TransportExpressions.ExpressionBundle defaultExpressions, PhysicsFeature pf) {
    TransportExpressions.ExtendedExpressionBundle exBundle = new TransportExpressions.ExtendedExpressionBundle(defaultExpressions);
    // Without the two-phase level-set model the default terms pass through unchanged.
    if (isTwoPhaseLevelSet(context)) {
      String[] indepvars = { PhysicalQuantityID.VELOCITY.fieldName() };
      exBundle.stressTerm = dock.getVariableFor(TransportDB.Var.delta, indepvars);
      exBundle.divergenceTerm = dock.getVariableFor(TransportDB.Var.sigma, indepvars);
      exBundle.gradientTerm = dock.getVariableFor(TransportDB.Var.intnorm, indepvars);
    }

    return TransportExpressions.getMultiphaseTerm(dock, context, pf, exBundle, true);
  }

  private boolean isTwoPhaseLevelSet(AppContext context)
  {
    // Returns false when the multiphase property is missing; the null test keeps the chained
    // lookup from running in that case.
    if (context.getProp(TransportDB.Res.MultiphaseProperty.name()) != null
        && context.getModelApplProp(TransportDB.Res.MultiphaseProperty.name())
        .getString(TransportDB.Res.MultiphaseFlowModel.name())
        .equals(TransportDB.Res.TwoPhaseFlowLevelSet.name())) {
      return true;
    }
    return false;
  }
}
