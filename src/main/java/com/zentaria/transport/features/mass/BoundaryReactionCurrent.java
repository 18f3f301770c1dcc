/*
 * Defines a current-density feature driven by the iloc variable. defineVariables divides each flux
 * expression from the base-class helper by the rho variable, sums the quotients and defines the
 * sum as U0in on the feature's selection. defineEquations adds nothing, so the feature contributes
 * only that variable. getFeatureHooks supplies a default of "0" for iloc next to the feature
 * itself.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.util.DefaultVariableFeature;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.features.MassTransportFeature;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

public class BoundaryReactionCurrent extends MassTransportFeature {

    public BoundaryReactionCurrent(AppContext context, MassTransportDB.Var iloc) throws FlException {
        super(context, MassTransportDB.Res.BoundaryReactionCoefficients, PhysicalQuantityID.CURRENTDENSITY, iloc);
    }

    @Override
    public void defineVariables(Appl2Model model2, AppContext context, PhysicsFeature feat) {
       Expression[] iloc = buildFluxExpressions(model2, context, feat);
        Expression z = model2.getVar(MassTransportDB.Var.rho);
        // Summing from "0" means an empty flux array still defines U0in, as 0. Two fluxes a and b
        // give 0 + a/rho + b/rho.
        Expression res = new Expression("0");
        for (int i = 0; i < iloc.length; i++){
            res = res.plus(iloc[i].div(z));
        }
        model2.defineVar(TransportDB.Var.U0in, res, feat.selection(), model2.varInfo().add(true).doPlot(false));
    }

    @Override
    public void defineEquations(Appl2Model model2, AppContext context, PhysicsFeature feat) {

    }

    protected FeatureHook[] getFeatureHooks() {
        // A one-row, one-column default table, so iloc starts as "0" unless the user sets it.
        DefaultVariableFeature boundaryReactionCurrentVariables = new DefaultVariableFeature(MassTransportDB.Var.iloc, 
                new String[][]{  { "0" }});
        // The default-variable hook comes before this feature in the returned array.
        return new FeatureHook[]{ boundaryReactionCurrentVariables, this };
    }

}
