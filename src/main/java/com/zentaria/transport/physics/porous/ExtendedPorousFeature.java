package com.zentaria.transport.physics.porous;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.TypeDescriptor;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.HeatDB;

/**
 * Extended porous matrix: up to five solids of volume fractions theta_p1 ... theta_p5 in the fluid.
 * k_eq is their volume average, sum(theta_pi k_pi) + (1 - sum(theta_pi)) k, or their power law,
 * (sum(theta_pi k_pi) / sum(theta_pi))^sum(theta_pi) k^(1 - sum(theta_pi)); C_eq is the volume average of rho Cp.
 * Where the immobile fluids subfeature defines k_eqif and C_eqif (solids and gases), those are used instead, and
 * the thermal dispersion k_disp, where defined, is added to k_eq.
 */
public class ExtendedPorousFeature implements PhysicsHook, TypeDescriptor {

    private static final VariableDataBase[][] SOLIDS = {
        {HeatDB.Var.theta_p1, HeatDB.Var.k_p1, HeatDB.Var.rho_p1, HeatDB.Var.C_pp1},
        {HeatDB.Var.theta_p2, HeatDB.Var.k_p2, HeatDB.Var.rho_p2, HeatDB.Var.C_pp2},
        {HeatDB.Var.theta_p3, HeatDB.Var.k_p3, HeatDB.Var.rho_p3, HeatDB.Var.C_pp3},
        {HeatDB.Var.theta_p4, HeatDB.Var.k_p4, HeatDB.Var.rho_p4, HeatDB.Var.C_pp4},
        {HeatDB.Var.theta_p5, HeatDB.Var.k_p5, HeatDB.Var.rho_p5, HeatDB.Var.C_pp5}};

    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
        Expression sumTheta = new Expression("0");
        Expression sumK = new Expression("0");
        Expression sumRhoCp = new Expression("0");
        for (VariableDataBase[] solid : SOLIDS) {
            if (feature.isActive(solid[0].name())) {
                Expression theta = model.getVariable(solid[0].name(), feature);
                sumTheta = sumTheta.plus(theta);
                sumK = sumK.plus(theta.times(model.getVariable(solid[1])));
                sumRhoCp = sumRhoCp.plus(theta.times(model.getVariable(solid[2])).times(model.getVariable(solid[3])));
            }
        }
        Expression fluidFraction = new Expression("1").minus(sumTheta);
        Expression k = model.getVariable(HeatDB.Var.k);

        Expression k_solids;
        if (feature.getString(HeatDB.Res.EffectiveConductivity.name()).equals(HeatDB.Res.PowerLaw.name())) {
            k_solids = sumK.divide(sumTheta).power(sumTheta).times(k.power(fluidFraction));
        } else {
            k_solids = sumK.plus(fluidFraction.times(k));
        }
        Expression C_solids = sumRhoCp.plus(fluidFraction.times(model.getVariable(PhysicsDB.Var.W)).times(model.getVariable(PhysicsDB.Var.j)));

        Expression k_eq = ExprUtil.call("try_catch", new Expression[] {model.getVariable(HeatDB.Var.k_eqif), k_solids})
                .plus(ExprUtil.call("try_catch", new Expression[] {model.getVariable(HeatDB.Var.k_disp), new Expression("0")}));
        model.defineVariable(HeatDB.Var.k_eq, k_eq, feature.selection(), new Appl2Model.VarAssign[0]);

        Expression C_eq = ExprUtil.call("try_catch", new Expression[] {model.getVariable(HeatDB.Var.C_eqif), C_solids});
        model.defineVariable(HeatDB.Var.C_eq, C_eq, feature.selection(), new Appl2Model.VarAssign[0]);
    }
}
