package com.zentaria.transport.boundary;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.Appl2Model.VarAssign;
import com.zentaria.applapi.e;
import com.zentaria.applapi.l;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.h;
import com.zentaria.applapi.variables.k;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

public class VelocityUbndAssign implements l
{
    public void a(Appl2Model model, e context, PhysicsFeature feature)
    {
        h velocity = model.a(PhysicalQuantityID.VELOCITY, new String[] {});
        if(velocity == null)
            return;
        k unit = model.a(VariableDB.ApiVar.a);
        k ubnd = velocity.l(unit).e(unit);
        
        model.a(TransportDB.Var.ubnd, ubnd, feature.selection(), VarAssign.f);
    }
}
