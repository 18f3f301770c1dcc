/*
 * Defines ubnd on a feature's selection as the velocity's component along ApiVar.a, multiplied by
 * ApiVar.a. Nothing is defined when the model has no velocity dependent variable.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.Appl2Model.VarAssign;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

public class VelocityUbndAssign implements PhysicsHook
{
    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature)
    {
        VariableRef velocity = model.dependentVariable(PhysicalQuantityID.VELOCITY, new String[] {});
        if(velocity == null)
            return;
        Expression unit = model.variable(VariableDB.ApiVar.a);
        // ubnd = (u · a) a; for u = (1, 2) and a = (0, 1), this gives (0, 2).
        Expression ubnd = velocity.dot(unit).times(unit);
        
        model.defineVariable(TransportDB.Var.ubnd, ubnd, feature.selection(), VarAssign.f);
    }
}
