/*
 * Adds a weak term on the feature's selection that opposes flow: the velocity scaled by mu/kappabr
 * + Qbr, dotted with the velocity test function and negated; finish does nothing.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

public class ThermalBreakdownModel
  implements ModelHook
{
  public void defineEquations(Appl2Model mfi, AppContext context, PhysicsFeature pf)
  {
    Expression mu = mfi.getVariable(TransportDB.Var.mu);
    Expression kappabr = mfi.getVariable(TransportDB.Var.kappabr);
    Expression Qbr = mfi.getVariable(TransportDB.Var.Qbr);
    Expression U = mfi.getField(PhysicalQuantityID.VELOCITY, new String[0]);
    // The scalar (mu/kappabr + Qbr) is summed before it multiplies U.
    Expression fluxq = mu.divide(kappabr).plus(Qbr).times(U).dot(U.test()).negate();
    mfi.addWeak(fluxq, pf.selection(), new boolean[] { true });
  }

  public void finish(Appl2Model mfi, AppContext context, PhysicsFeature pf) {
  }
}
