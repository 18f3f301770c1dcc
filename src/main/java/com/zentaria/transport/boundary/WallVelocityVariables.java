/*
 * Adds a weak wall term to the momentum equation: defineVariables registers the contact angle
 * thetaw and the length beta as unplotted feature parameters. defineEquations forms
 * (sigma·delta·(normal − cos(thetaw)·intnorm) − mu/beta·u)·test(u) on the feature's selection.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

public class WallVelocityVariables implements ModelHook, PhysicsHook {
    public WallVelocityVariables() {
    }

    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature physicsFeature) {
        model.addFeatureVariable(TransportDB.Var.thetaw.name(), physicsFeature, model.newVariableInfo().doPlot(false));
        model.addFeatureVariable(TransportDB.Var.beta.name(), physicsFeature, model.newVariableInfo().doPlot(false));
    }

    public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature physicsFeature) {
        VariableRef vel = model.getQuantityVariable(PhysicalQuantityID.VELOCITY, new String[0]);
        // sigma, delta, intnorm and mu are read from the velocity's field.
        String[] domain = new String[]{PhysicalQuantityID.VELOCITY.fieldName()};
        Expression sigma = model.getFieldVariable(TransportDB.Var.sigma, domain);
        Expression delta = model.getFieldVariable(TransportDB.Var.delta, domain);
        Expression thetaw = model.getVariable(TransportDB.Var.thetaw);
        Expression intnorm = model.getFieldVariable(TransportDB.Var.intnorm, domain);
        Expression beta = model.getVariable(TransportDB.Var.beta);
        Expression mu = model.getFieldVariable(TransportDB.Var.mu, domain);
        Expression levelSetVar = model.getVariable(VariableDB.ApiVar.normal);
        // The tension part vanishes where the normal equals cos(thetaw) times the interface
        // normal.
        Expression surfaceForce = sigma.times(delta).times(levelSetVar.minus(thetaw.apply("cos").times(intnorm)));
        // Friction −mu/beta·u: a larger beta gives a weaker pull on the wall velocity.
        surfaceForce = surfaceForce.minus(mu.divide(beta).times(vel));
        surfaceForce = surfaceForce.dot(vel.test());
        model.addWeak(surfaceForce, physicsFeature.selection(), new boolean[]{true});
    }

    public void finish(Appl2Model model, AppContext context, PhysicsFeature physicsFeature) {
    }
}
