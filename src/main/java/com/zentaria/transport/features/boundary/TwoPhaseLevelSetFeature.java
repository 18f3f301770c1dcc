package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TurbulentFluxes;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportExpressions;
import com.zentaria.transport.util.TransportVariableSet.ExtendedVariableSet;

/**
 * Periodic flow feature that adds level set terms when the two-phase
 * level set flow model is active.
 */
public class TwoPhaseLevelSetFeature extends PeriodicFlowFeature {

  /** Constructor. */
  public TwoPhaseLevelSetFeature(AppContext apiCxt) {
    super(apiCxt, false);
  }

  /**
   * Builds the periodic term; the extra level set terms are only set if
   * we have a multiphase level set.
   */
  @Override
  protected Expression buildPeriodicExpression(Appl2Model model, AppContext apiCxt,
          PhysicsFeature feature, TurbulentFluxes.NeighbourContext neighbour,
          TransportExpressions.ExpressionBundle expr, String elemName) {
    // The cast requires the neighbour to be an ExtendedVariableSet, which is what
    // getRansCoefficients returns.
    final ExtendedVariableSet ransNeighbour = (ExtendedVariableSet) neighbour;
    final TransportExpressions.ExtendedExpressionBundle extendedExpr =
            new TransportExpressions.ExtendedExpressionBundle(expr);
    // Without a level set the bundle keeps only what was copied from expr. The multiphase term is
    // still built.
    if (hasMultiphaseLevelSet(apiCxt)) {
      // The field names do not match their contents: production holds delta, dissipation holds
      // sigma, and diffusion holds intnorm, each suffixed with the element name.
      extendedExpr.stressTerm     = ransNeighbour.production.withSuffix(elemName);
      extendedExpr.divergenceTerm = ransNeighbour.dissipation.withSuffix(elemName);
      extendedExpr.gradientTerm   = ransNeighbour.diffusion.withSuffix(elemName);
    }
    return TransportExpressions.getMultiphaseTerm(model,
              apiCxt, feature, extendedExpr, true);
  }


  /**
   * Overwrite the calculation of the neighbour points since we need some
   * extra variables from the adjacent boundary if we have an active
   * multiphase level set.
   */
  @Override
  protected TurbulentFluxes.NeighbourContext getRansCoefficients(Appl2Model model, AppContext apiCxt,
                                                  PhysicsFeature feature, TurbulentFluxes.NeighbourContext neighbor) {
      // Always wraps the neighbour, even when no level set is active, so the cast in
      // buildPeriodicExpression holds.
      ExtendedVariableSet ransNeighbour = new ExtendedVariableSet(neighbor);
      if (hasMultiphaseLevelSet(apiCxt)) {
              String pdepVarDes[] = { PhysicalQuantityID.VELOCITY.fieldName() };
              // Second set of delta (the neighbour).
              ransNeighbour.production     = model.getDependentVar(
                      TransportDB.Var.delta, pdepVarDes);
              // The *_here definition replaces the looked-up expression, so later suffixing refers
              // to the variable defined on this feature's selection.
              ransNeighbour.production     = model.defineVar(
                      TransportDB.Var.delta_here, ransNeighbour.production,
                      feature.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.DEFAULT });
              // Second set of sigma (the neighbour).
              ransNeighbour.dissipation    = model.getDependentVar(
                      TransportDB.Var.sigma, pdepVarDes);
              ransNeighbour.dissipation    = model.defineVar(
                      TransportDB.Var.sigma_here, ransNeighbour.dissipation,
                      feature.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.DEFAULT });
              // Second set of intnorm (the neighbour).
              ransNeighbour.diffusion      = model.getDependentVar(
                  TransportDB.Var.intnorm, pdepVarDes);
              ransNeighbour.diffusion      = model.defineVar(
                      TransportDB.Var.intnorm_here, ransNeighbour.diffusion,
                      feature.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.DEFAULT });
      }
      return ransNeighbour;
  }


  /**
   * Does this physics property have an active multiphase flow level set?
   *
   * @param apiCxt
   * @return True if the multiphase flow physics property has a level set
   *         implementation.
   */
  private boolean hasMultiphaseLevelSet(AppContext apiCxt) {
      // Returns false when there is no multiphase property or its flow model is not the two-phase
      // level set.
      if (apiCxt.getProp(TransportDB.Res.MultiphaseProperty.name()) != null) {
          if (apiCxt.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).
              getString(TransportDB.Res.MultiphaseFlowModel.name()).equals(TransportDB.Res.TwoPhaseFlowLevelSet.name()))
              return true;
      }
      return false;
  }
}
