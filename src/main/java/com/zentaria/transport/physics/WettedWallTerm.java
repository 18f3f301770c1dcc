/*
 * Adds the wetting condition of the phase field as a weak boundary term on the feature's
 * selection. defineVariables registers the contact angle thetaw as a feature variable.
 * defineEquations then reads it back together with the phase field variable and epsilon_pf, so the
 * variable step must precede the equation step.
 */
package com.zentaria.transport.physics;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

/**
 * Wetted wall of the phase field: the contact angle thetaw enters the boundary term of the
 * help variable equation, n.(epsilon_pf^2*grad(phi)) = epsilon_pf^2*cos(thetaw)*|grad(phi)|.
 */
public class WettedWallTerm implements ModelHook, PhysicsHook {

    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
        // thetaw becomes a per-feature variable that is excluded from plotting.
        model.addFeatureVariable(TransportDB.Var.thetaw.name(), feature, model.newVariableInfo().doPlot(false));
    }

    public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
        VariableRef phi = model.dependentVariable(PhysicalQuantityID.PHASEFIELDVARIABLE);
        Expression epsilon = model.variable(TransportDB.Var.epsilon_pf);
        Expression thetaw = model.getVariable(TransportDB.Var.thetaw);
        // Only the magnitude of grad(phi) enters, not its direction.
        Expression gradPhi = phi.grad(context.getSDim(model.frame())).norm();
        // The integrand is epsilon_pf^2*cos(thetaw)*|grad(phi)| multiplied by the phase field test
        // function.
        Expression wetting = epsilon.pow("2").times(thetaw.apply("cos")).times(gradPhi).times(phi.test());
        model.addWeak(wetting.toWeakForm(context.getSDim(model.frame()), context.getSDimMax()), feature.selection(), new boolean[] {true});
    }

    public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {
    }
}
