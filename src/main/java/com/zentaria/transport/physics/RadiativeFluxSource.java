/*
 * Defines boundary radiative flux variables from discrete-ordinate intensity variables. For each
 * ordinate i, the term is weight_i·(n·d_i)·I_i, where d_i and the weights come from the 2D or 3D
 * ordinate factory. Terms with n·d_i ≥ 0 are summed into qout and terms with n·d_i ≤ 0 into qin.
 * qw is then defined as qout + qin, using the expressions returned by defineVariable.
 */
package com.zentaria.transport.physics;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.features.heat.HeatOrdinateFactory;
import com.zentaria.transport.util.HeatDB;

public class RadiativeFluxSource implements PhysicsHook {

    public void defineVariables(Appl2Model api, AppContext context, PhysicsFeature feature) {
        
        VariableRef[] iw = api.dependentVariables(PhysicalQuantityID.RADIATIVEINTENSITY);
        Expression nUnitV = api.variable(VariableDB.ApiVar.nUnit);
        // The ordinate count equals the number of intensity variables; with none, the loop is
        // skipped and qout and qin stay 0.
        int nOrdinates = iw.length;
        
        Expression qout = new Expression("0");
        Expression qin = new Expression("0");
        for (int i = 0; i < nOrdinates; i++) {
            
            Expression extNUnitV = null;
            Expression intNUnitV = null;
            // Only a 3D model uses the 3D directions and weights; every other dimension count uses
            // the 2D ones.
            if (context.getNSDims() == 3) {
                extNUnitV = HeatOrdinateFactory.direction3D(nOrdinates, i, context.getSDim(api.frame()));
                intNUnitV = HeatOrdinateFactory.weights3D(nOrdinates, context.getSDim(api.frame()));
            } else {
                extNUnitV = HeatOrdinateFactory.direction2D(nOrdinates, i, context.getSDim(api.frame()));
                intNUnitV = HeatOrdinateFactory.weights2D(nOrdinates, context.getSDim(api.frame()));
            }
            
            // Dotting the weight vector with unitVector extracts the i-th weight. For example,
            // with 4 ordinates and i = 2, the unit vector (0, 0, 1, 0) selects the third weight.
            Expression expr = intNUnitV.dot(unitVector(nOrdinates, i, context.getSDim(api.frame()))).times(nUnitV.dot(extNUnitV)).times(iw[i]);
            // if(n·d < 0, 0, expr) keeps outgoing directions for qout; the next line keeps
            // incoming ones, and at n·d = 0 expr is already 0.
            qout = qout.plus(ExprUtil.function("if", new Expression[] {nUnitV.dot(extNUnitV).compare("<", new Expression("0")), new Expression("0"), expr}));
            qin = qin.plus(ExprUtil.function("if", new Expression[] {nUnitV.dot(extNUnitV).compare(">", new Expression("0")), new Expression("0"), expr}));
        }
            
        Expression Var = api.defineVariable(HeatDB.Var.qout, qout, feature.selection(), new Appl2Model.VarAssign[0]).plus(api.defineVariable(HeatDB.Var.qin, qin, feature.selection(), new Appl2Model.VarAssign[0]));
        api.defineVariable(HeatDB.Var.qw, Var, feature.selection(), new Appl2Model.VarAssign[0]);
    }
    
    /**
     * Returns an order-length vector with 1.0 at index q and 0.0 elsewhere; a q outside 0..order−1
     * yields all zeros.
     */
    public static Expression unitVector(int order, int q, SpaceDim sdim) {
        
        double[] nv = new double[order];
        for (int i = 0; i < order; ++i) {
            if (i == q ) {
                nv[i] = 1.0;
            } else {
                nv[i] = 0.0;
            }
        }
        
        String[] temp = new String[order];
        for (int i = 0; i <= order - 1; i++) {
            // Components become the strings "1.0" and "0.0" from Double.toString.
            temp[i] = Double.toString(nv[i]);
        }
        
        Expression unitVector = new Expression(sdim, null, temp);
        
        return unitVector;
        
    }
}
