/*
 * Adds the convective outflow term for each species, but only when the ConvectiveTerm setting is
 * the conservative form. Otherwise the boundary adds nothing, which leaves the natural
 * no-diffusive-flux condition.
 */
package com.zentaria.transport.model.diffusion;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.MassTransportDB;

/**
 * Outflow of the diluted species: no diffusive flux, -n.D grad(c) = 0, so the
 * species leave by convection only. With the conservative form of the
 * convective term that flux, -c u.n, is added on the boundary.
 */
public class OutflowCondition implements ModelHook {
    private IPhysicalQuantity quantity;

    public OutflowCondition(IPhysicalQuantity quantity) {
        this.quantity = quantity;
    }

    public void defineEquations(Appl2Model model, AppContext ctx, PhysicsFeature feature) {
        // Returns unless the ConvectiveTerm property exists and its value is cons.
        if (ctx.getProp(MassTransportDB.Res.ConvectiveTerm.name()) == null
                || !ctx.getModelApplProp(MassTransportDB.Res.ConvectiveTerm.name())
                        .getParamValue(MassTransportDB.Res.ConvectiveTerm.name()).get().equals(MassTransportDB.Var.cons.name())) {
            return;
        }
        VariableRef[] defs = model.getDependentVariables(this.quantity);
        Expression u = model.getVariable(MassTransportDB.Var.u);
        Expression normal = model.getApiVariable(VariableDB.ApiVar.normal);
        for (int i = 0; i < defs.length; i++) {
            // Species with an empty first component get no boundary term.
            if (defs[i].component(new int[] { 0 }).isEmpty()) {
                continue;
            }
            // Weak term -c (u.n) times test; defs.length, not the name list, sets the number of
            // terms.
            Expression flux = defs[i].times(u.dot(normal)).times(defs[i].test()).negate();
            model.addWeak(flux, feature.selection(), new boolean[] { true });
        }
    }

    public void finish(Appl2Model model, AppContext ctx, PhysicsFeature feature) {
    }
}
