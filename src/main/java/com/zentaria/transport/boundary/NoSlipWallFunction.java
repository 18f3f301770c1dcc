package com.zentaria.transport.boundary;

import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.transport.util.TransportDB.Var;

/**
 * Wall functions on an exterior wall: the one-sided use of WallFunctionVariables (friction velocity, lift-off,
 * wall shear stress and the wall value of epsilon or omega), optionally relative to a wall velocity.
 */
public class NoSlipWallFunction extends WallFunctionVariables {
   public NoSlipWallFunction() {
      super("");
   }

   public NoSlipWallFunction(VariableDataBase wallVelocity) {
      super("", wallVelocity);
   }

   /** The wall functions of the liquid of a bubbly flow (its density rhol and viscosity mul, when liquid). */
   public NoSlipWallFunction(boolean liquid) {
      super("");
      if (liquid) {
         this.density = Var.rhol;
         this.viscosity = Var.mul;
      }
   }
}
