package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB.Var;

/**
 * Wall term of the low-Reynolds k-epsilon model: the wall variables of WallCorrection, and the dissipation rate at the
 * wall, 2 (mu/rho) k / l^2 with l the distance of the first node, which balances the viscous diffusion of k there
 * (the domain counterpart is in KEpsilonWallModel).
 */
public class WallTurbulenceSource2 extends WallCorrection {

   @Override
   public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
      super.defineVariables(model, context, feature);
      VariableRef k = model.getQuantity(PhysicalQuantityID.TURBULENTKINETICENERGY, new String[0]);
      if (k == null) {
         return;
      }
      Expression rho = model.getVariable(Var.rho);
      Expression mu = model.getVariable(Var.mu);
      Expression kPositive = ExprUtil.call("max", new Expression[] { k, new Expression("0") });
      Expression epW = mu.divide(rho).times(kPositive).divide(this.wallDistance().pow("2")).scale("2").apply("nojac");
      model.defineVariable(Var.ep_w, epW, feature.selection(), new Appl2Model.VarAssign[0]);
   }
}
