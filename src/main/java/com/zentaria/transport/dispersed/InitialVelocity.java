/*
 * When both velocities exist, defines auxiliary variables uc0 and ud0 as the continuous and
 * dispersed velocities projected onto a direction vector.
 */
package com.zentaria.transport.dispersed;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.Appl2Model.VarAssign;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB.ApiVar;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB.Var;

public class InitialVelocity implements PhysicsHook {
  public InitialVelocity() {}

  public void defineVariables(Appl2Model model, AppContext appl, PhysicsFeature phys) {
    VariableRef uc = model.getVariable(PhysicalQuantityID.VELOCITY, new String[0]);
    VariableRef ud = model.getVariable(PhysicalQuantityID.VELOCITY, new String[]{"d"});
    if (uc != null && ud != null) {
      Expression one = model.apiVarExpr(ApiVar.direction);
      // The projection (u·n)n maps u = (2,3,0) with n = (1,0,0) to (2,0,0). If n is not unit
      // length, the result is scaled by |n|^2.
      Expression uc0 = uc.dot(one).times(one);
      Expression ud0 = ud.dot(one).times(one);
      model.defineVar(Var.uc0, uc0, phys.selection(), new VarAssign[]{VarAssign.AUXILIARY});
      model.defineVar(Var.ud0, ud0, phys.selection(), new VarAssign[]{VarAssign.AUXILIARY});

    }
  }
}
