/*
 * Reaction source feature that sums the flux expressions from its MassTransportFeature base into
 * the Qbr variable on its selection. Its feature hooks are a default-value hook for iv and the
 * feature itself.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.util.DefaultValueHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.features.MassTransportFeature;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

/**
 * Reaction source feature.
 */
public class ReactionSourceFeature extends MassTransportFeature{

    /**
     * Constructor.
     *
     * @param ctx application context
     * @throws FlException
     */
    public ReactionSourceFeature (AppContext ctx, MassTransportDB.Var var) throws FlException {
        super(ctx, MassTransportDB.Res.ReactionCoefficients, PhysicalQuantityID.CURRENTSOURCE, var);
    }


    /**
     * feature hooks for this feature
     *
     * @return array of hooks
     */
    protected FeatureHook[] getFeatureHooks() {
        // The default for iv is a one-by-one array holding "0".
        DefaultValueHook term = new DefaultValueHook(MassTransportDB.Var.iv, new String[][] { { "0" } });
        return new FeatureHook[] { term, this};
    }


    @Override
    public void defineVariables(Appl2Model model, AppContext ctx, PhysicsFeature physics) {
        // With no flux expressions the loop below never runs and Qbr stays the expression "0";
        // with three, it becomes 0 + f[0] + f[1] + f[2].
        Expression[] f = buildFluxExpressions(model, ctx, physics);
        int fSize = f.length;

        // Add up all the flux terms.
        Expression Qbr = new Expression("0");
        for (int i = 0; i < fSize; i++) {
            // The result of add is reassigned, so each pass extends the running sum.
            Qbr = Qbr.add(f[i]);
        }
        // Assign the summed source to Qbr.
        model.addVariable(TransportDB.Var.Qbr, Qbr, physics.selection(),
                new Appl2Model.VarAssign[] { Appl2Model.VarAssign.ACCUMULATE });
    }

}
