/*
 * Adds the convective outflow of the dispersed phase on the selected boundaries as weak
 * contributions, using the dispersed velocity ud projected on the unit normal. The volume-fraction
 * term is always added. The number-density term is added only when SolveForInterfacialArea is "1",
 * which is when that quantity is solved for.
 */
package com.zentaria.transport.dispersed;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

/**
 * Dispersed phase outlet: the dispersed phase leaves with its velocity and no diffusive flux,
 * -n.(phid*ud) (and -n.(n*ud) for the number density) on the boundary.
 */
public class DispersedOutletBc implements ModelHook
{
  public DispersedOutletBc()
  {
  }

  @Override
  public void defineEquations( Appl2Model model, AppContext modelContext, PhysicsFeature pft )
  {
    // Normal velocity ud.n, shared by both outflow terms.
    Expression udn = model.getVariable(TransportDB.Var.ud).dot(model.getVariable(VariableDB.ApiVar.nUnit));
    VariableRef vrdv = model.getQuantity(PhysicalQuantityID.DISPERSEDPHASEVOLUMEFRACTION, new String[0]);
    // Negated product phid*(ud.n) times the test function of phid, turned into a weak contribution
    // with the geometry's space dimension.
    Expression expr = vrdv.times(udn).times(vrdv.test()).negate();
    model.addContribution(expr.weak(modelContext.getSDim(model.geometry()), modelContext.getSDimMax()), pft.selection(), new boolean[0]);
    if (modelContext.getModelApplProp(TransportDB.Res.SolveForInterfacialArea.name()).getString(TransportDB.Res.SolveForInterfacialArea.name()).equals("1"))
    {
      VariableRef vrdn = model.getQuantity(PhysicalQuantityID.NUMBERDENSITY, new String[0]);
      expr = vrdn.times(udn).times(vrdn.test()).negate();
      model.addContribution(expr.weak(modelContext.getSDim(model.geometry()), modelContext.getSDimMax()), pft.selection(), new boolean[0]);
    }
  }

  @Override
  public void finish( Appl2Model model, AppContext modelContext, PhysicsFeature pft )
  {
  }
}
