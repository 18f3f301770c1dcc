/*
 * Builds the equivalent conductivity k_eq and heat capacity C_eq of a porous matrix with one solid
 * phase as volume-fraction-weighted sums of the solid and fluid properties, and defines both on
 * the feature's selection.
 */
package com.zentaria.transport.physics.porous;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.TypeDescriptor;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.HeatDB;

/**
 * Standard porous matrix: one solid of volume fraction theta_p in the fluid.
 * k_eq = theta_p k_p + (1 - theta_p) k and C_eq = theta_p rho_p C_p,p + (1 - theta_p) rho Cp.
 */
public class StandardPorousFeature implements PhysicsHook, TypeDescriptor {

    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
        // Theta is read with the feature as argument, so each porous feature uses its own solid
        // fraction, while the other properties come from the model.
        Expression theta = model.getVariable(HeatDB.Var.theta_p.name(), feature);
        Expression fluidFraction = new Expression("1").minus(theta);

        // Example: theta_p = 0.3, k_p = 2 and k = 0.6 give 0.3*2 + 0.7*0.6 = 1.02.
        Expression k_eq = theta.times(model.getVariable(HeatDB.Var.k_p))
                .plus(fluidFraction.times(model.getVariable(HeatDB.Var.k)));
        model.defineVariable(HeatDB.Var.k_eq, k_eq, feature.selection(), new Appl2Model.VarAssign[0]);

        // The fluid share is (1 - theta_p) times the product of W and j, beside the solid's
        // theta_p rho_p C_pp.
        Expression C_eq = theta.times(model.getVariable(HeatDB.Var.rho_p)).times(model.getVariable(HeatDB.Var.C_pp))
                .plus(fluidFraction.times(model.getVariable(PhysicsDB.Var.W)).times(model.getVariable(PhysicsDB.Var.j)));
        model.defineVariable(HeatDB.Var.C_eq, C_eq, feature.selection(), new Appl2Model.VarAssign[0]);
    }
}
