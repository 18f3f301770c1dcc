package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB.Var;

/**
 * Wall variables of the models that resolve the wall layer (Spalart-Allmaras; WallTurbulenceSource2 for low-Reynolds
 * k-epsilon): the friction velocity from the viscous wall shear stress and the lift-off of the first node in viscous
 * units, which these models need below one.
 */
public class WallCorrection implements PhysicsHook {

   public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
      VariableRef velocity = model.getQuantity(PhysicalQuantityID.VELOCITY, new String[0]);
      if (velocity == null) {
         return;
      }
      LocalSelection selection = feature.selection();
      SpaceDim sDim = context.getSDim(model.getFrame());
      Expression rho = model.getVariable(Var.rho);
      Expression mu = model.getVariable(Var.mu);
      Expression normal = model.getApiVariable(VariableDB.ApiVar.normal);

      // tangential part of the viscous traction mu (grad u + grad u^T) n
      Expression gradU = velocity.grad(sDim);
      Expression traction = mu.times(gradU.plus(gradU.transpose())).times(normal);
      Expression shear = traction.minus(normal.times(traction.dot(normal))).norm();
      Expression uTau = model.defineVariable(Var.u_tau, shear.divide(rho).apply("sqrt"), selection, new Appl2Model.VarAssign[0]);

      // the first node lies half an element size off the wall
      Expression liftOff = rho.times(uTau).times(this.wallDistance()).divide(mu);
      model.defineVariable(Var.d_w_plus, liftOff, selection, new Appl2Model.VarAssign[0]);
   }

   protected Expression wallDistance() {
      return ExprUtil.call("max", new Expression[] { new Expression("h").divideBy("2"), new Expression("eps").apply("sqrt") });
   }
}
