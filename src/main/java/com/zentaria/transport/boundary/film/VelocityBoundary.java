package com.zentaria.transport.boundary.film;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.ReDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportVarUtil;

/**
 * Normal inflow or outflow velocity on the film border: -nb.u = U0in at an inlet,
 * nb.u = U0out at an outlet. The border term of the film flow equation takes the
 * mass flux rho*h*U0 (p*h*U0 with the modified Reynolds form) through the border.
 */
public class VelocityBoundary implements ModelHook, PhysicsHook {

    private VariableDataBase velocity;
    private boolean outlet;

    public VelocityBoundary(VariableDataBase velocity, boolean outlet) {
        this.velocity = velocity;
        this.outlet = outlet;
    }

    public void defineVariables(Appl2Model model, AppContext appContext, PhysicsFeature feature) {
        model.addFeatureVariable(velocity.name(), feature, model.newVariableInfo().doPlot(false));
    }

    public void defineEquations(Appl2Model model, AppContext appContext, PhysicsFeature feature) {
        if (feature.selection().isEmpty()) {
            return;
        }
        Expression rhoOrP = TransportVarUtil.isModifiedReynolds(appContext) ?
            model.getVar(TransportDB.Var.p) : model.getVar(TransportDB.Var.rho);
        VariableRef presExpr = TransportVarUtil.createPressureVariable(model, appContext, feature);
        Expression h = model.getVar(ReDB.Var.h);
        Expression u0 = model.getVar(velocity);

        // the inflow enters the film, the outflow leaves it
        Expression flux = rhoOrP.times(h).times(u0).times(presExpr.test());
        model.addWeak(outlet ? flux.neg() : flux, feature.selection());
    }

    public void finish(Appl2Model model, AppContext appContext, PhysicsFeature feature) {
    }
}
