/*
 * Supplies the flow term of a FluidMomentumFeature through TransportExpressions.getMultiphaseTerm,
 * called with false. When the multiphase model is two-phase level set, the delta, sigma and
 * intnorm fields are added to an extended bundle first. The empty override adds no projection
 * correction.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportExpressions;

public class TwoPhaseTurbulenceSource
  extends FluidMomentumFeature
{
  @Override
  protected Expression buildFlowTerm(Appl2Model bm, AppContext ctx, TransportExpressions.ExpressionBundle bundle, PhysicsFeature physFeat)
  {
    TransportExpressions.ExtendedExpressionBundle fullBundle = new TransportExpressions.ExtendedExpressionBundle(bundle);
    // Without a two-phase level set the stress, divergence and gradient entries are left unset.
    if (hasTwoPhaseLevelSet(ctx))
    {
      String[] indeptag = { PhysicalQuantityID.VELOCITY.fieldName() };
      fullBundle.stressTerm = bm.getFieldVariable(TransportDB.Var.delta, indeptag);
      fullBundle.divergenceTerm = bm.getFieldVariable(TransportDB.Var.sigma, indeptag);
      fullBundle.gradientTerm = bm.getFieldVariable(TransportDB.Var.intnorm, indeptag);
    }
    Expression flowterm = TransportExpressions.getMultiphaseTerm(bm, ctx, physFeat, fullBundle, false);
    return flowterm;
  }
  
  /**
   * Empty override, so this feature contributes no projection correction.
   */
  @Override
  protected void addProjectionCorrection(Appl2Model bm, AppContext ctx, PhysicsFeature physFeat) {}
  
  /**
   * false when no multiphase property exists; the && keeps the property from being read in that
   * case.
   */
  private boolean hasTwoPhaseLevelSet(AppContext ctx)
  {
    return (ctx.getProp(TransportDB.Res.MultiphaseProperty.name()) != null) && (ctx.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).getString(
      TransportDB.Res.MultiphaseFlowModel.name()).equals(TransportDB.Res.TwoPhaseFlowLevelSet
      .name()));
  }
}
