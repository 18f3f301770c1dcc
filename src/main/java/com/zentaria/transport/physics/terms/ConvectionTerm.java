package com.zentaria.transport.physics.terms;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.TransportDB;

/**
 * Heat convection term: adds the convective share rho Cp u . grad T to the residual res_T that the streamline and
 * crosswind stabilization use. The weak form - rho Cp u . grad T T~ itself is added by GasLiquidProperties.
 */
public class ConvectionTerm implements PhysicsHook {

    public void defineVariables(Appl2Model api, AppContext context, PhysicsFeature feature) {

        VariableRef T = api.dependentVariable(PhysicalQuantityID.TEMPERATURE);

        // rho * Cp * u . grad T
        Expression rhoCp = api.variable(PhysicsDB.Var.W).times(api.variable(PhysicsDB.Var.j));
        Expression residual = rhoCp.times(api.variable(TransportDB.Var.u).dot(T.gradient(api.spaceDim())));

        api.addVariable(TransportDB.Var.res_T, residual, feature.selection(), api.varOptions().doPlot(false).add(true));
    }
}
