/*
 * Builds the pair continuity flux for two-phase flow, with epsilonP always false.
 * prepareTurbulence wraps the neighbour context in an ExtendedVariableSet and, for a level-set
 * model, adds interface variables to it. prepareFlux then reads those variables into an extended
 * bundle before building the multiphase term, so it depends on defineVariables calling
 * prepareTurbulence first and passing its result on.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportExpressions;
import com.zentaria.transport.util.TransportExpressions.ExpressionBundle;
import com.zentaria.transport.util.TransportExpressions.ExtendedExpressionBundle;
import com.zentaria.transport.util.TransportVariableSet.ExtendedVariableSet;
import com.zentaria.transport.util.TurbulentFluxes.NeighbourContext;

public class LevelSetContinuityFlow extends ContinuityFlow
{
    public LevelSetContinuityFlow(AppContext appContext)
    {
        super(appContext, false);
    }


    @Override
    protected Expression prepareFlux(Appl2Model model, AppContext appContext, PhysicsFeature feature, NeighbourContext neighbourContext,
                                             ExpressionBundle velExpr, String varNameSuffix)
    {
        // The cast holds because prepareTurbulence returns an ExtendedVariableSet on every path
        // and the parent passes that same object here.
        ExtendedVariableSet extContext = (ExtendedVariableSet) neighbourContext;
        ExtendedExpressionBundle velExprExt = new ExtendedExpressionBundle(velExpr);
        boolean isLevelSet = isTwoPhaseLevelSet(appContext);
        // Without a level-set model the three extra terms stay unset, and the multiphase term is
        // built from the wrapped base bundle.
        if (isLevelSet)
        {
            velExprExt.stressTerm = extContext.production.applyOperator(varNameSuffix);
            velExprExt.divergenceTerm = extContext.dissipation.applyOperator(varNameSuffix);
            velExprExt.gradientTerm = extContext.diffusion.applyOperator(varNameSuffix);
        }

        Expression uTest = TransportExpressions.getMultiphaseTerm(model, appContext, feature, velExprExt, true);

        return uTest;

    }

    @Override
    protected NeighbourContext prepareTurbulence(Appl2Model model, AppContext appContext, PhysicsFeature feature, NeighbourContext neighbourContext)
    {
        // Wraps the context even when the model is not level set, so the cast in prepareFlux has
        // an ExtendedVariableSet either way.
        ExtendedVariableSet extContext = new ExtendedVariableSet(neighbourContext);
        boolean isLevelSet = isTwoPhaseLevelSet(appContext);
        if (isLevelSet)
        {
            // Smeared out variables for level set interface
            String[] fields = new String[]{ PhysicalQuantityID.VELOCITY.fieldName() };

            // delta, sigma and intnorm become _here variables on the selection. They go into the
            // production, dissipation and diffusion slots, which prepareFlux maps to the stress,
            // divergence and gradient terms.
            extContext.production = model.getFieldVariable(TransportDB.Var.delta, fields);
            extContext.production = model.defineVariable(TransportDB.Var.delta_here, extContext.production, feature.selection(), model.varOptions().doPlot(false));

            extContext.dissipation = model.getFieldVariable(TransportDB.Var.sigma, fields);
            extContext.dissipation = model.defineVariable(TransportDB.Var.sigma_here, extContext.dissipation, feature.selection(), model.varOptions().doPlot(false));

            extContext.diffusion = model.getFieldVariable(TransportDB.Var.intnorm, fields);
            extContext.diffusion = model.defineVariable(TransportDB.Var.intnorm_here, extContext.diffusion, feature.selection(), model.varOptions().doPlot(false));
        }

        return extContext;

    }

    /**
     * True only when a MultiphaseProperty exists and its MultiphaseFlowModel string equals the
     * TwoPhaseFlowLevelSet name; an absent property gives false.
     */
    private boolean isTwoPhaseLevelSet(AppContext appContext)
    {
        boolean isTwoPhaseLS = false;
        if (appContext.getProp(TransportDB.Res.MultiphaseProperty.name()) != null)
        {
            isTwoPhaseLS = appContext.getModelApplProp(TransportDB.Res.MultiphaseProperty.name())
                    .getString(TransportDB.Res.MultiphaseFlowModel.name()).equals(TransportDB.Res.TwoPhaseFlowLevelSet.name());
        }

        return isTwoPhaseLS;
    }


}
