/*
 * Holds a reciprocal-length field at a prescribed value G0 on the feature's selection. The
 * constructor picks the quantity and its G0 variable, and defineEquations reads both. On interior
 * walls the field is constrained separately on its up and down sides, and elsewhere it is
 * constrained once; finish adds nothing.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

public class GasFlowConstraint
  implements ModelHook
{
  private IPhysicalQuantity quantity;
  private VariableDataBase reciprocalVar;
  
  public GasFlowConstraint()
  {
    this(false);
  }
  
  /**
   * isInverse picks the RECIPROCALLENGTH_I quantity with G0i instead of RECIPROCALLENGTH with G0;
   * the no-argument constructor passes false.
   */
  public GasFlowConstraint(boolean isInverse)
  {
    if (isInverse)
    {
      this.quantity = PhysicalQuantityID.RECIPROCALLENGTH_I;
      this.reciprocalVar = TransportDB.Var.G0i;
    }
    else
    {
      this.quantity = PhysicalQuantityID.RECIPROCALLENGTH;
      this.reciprocalVar = TransportDB.Var.G0;
    }
  }
  
  public void defineEquations(Appl2Model bm, AppContext ctx, PhysicsFeature physFeat)
  {
    // If the model has no dependent variable for the chosen quantity, the early return adds no
    // constraint at all.
    VariableRef p = bm.getDependentVariable(this.quantity, new String[0]);
    if (p == null) {
      return;
    }
    Expression pup = p.side("up");
    Expression pdown = p.side("down");
    LocalSelection selection = physFeat.selection();
    
    Expression G0 = bm.getVariable(this.reciprocalVar);
    // Interior walls constrain both sides separately
    if (physFeat.getApplfeatureID().equals(TransportDB.Res.InteriorWall
      .name()))
    {
      // The residual is G0 minus the up-side field and the test is its negation, so the up side is
      // held at G0; the next call does the same for the down side.
      bm.addConstraint(G0.subtract(pup), pup.negate().test(), selection, 
        VariableInfo.constraint(p.getFieldName(), physFeat));
      bm.addConstraint(G0.subtract(pdown), pdown.negate().test(), selection, 
        VariableInfo.constraint(p.getFieldName(), physFeat));
    }
    else
    {
      // Off interior walls a single constraint uses the field itself, with no side split.
      bm.addConstraint(G0.subtract(p), p.negate().test(), selection, VariableInfo.constraint(p.getFieldName(), physFeat));
    }
  }
  
  public void finish(Appl2Model bm, AppContext ctx, PhysicsFeature physFeat) {}
}
