package com.zentaria.transport.dispersed;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.boundary.VariableAssign;
import com.zentaria.transport.util.TransportDB;

/**
 * Gas concentration on a bubbly-flow boundary: rhogeff = rhogeff0 and, when the interfacial area
 * is solved for, n = nbub0 (given, or from the bubble diameter and gas density).
 */
public class GasConcentration extends VariableAssign
{
  private final VariableAssign numberDensity = new VariableAssign(PhysicalQuantityID.NUMBERDENSITY, TransportDB.Var.nbub0);

  public GasConcentration()
  {
    super(PhysicalQuantityID.EFFECTIVEGASDENSITY, TransportDB.Var.rhogeff0);
  }

  @Override
  public void defineVariables( Appl2Model model, AppContext modelContext, PhysicsFeature pft )
  {
    super.defineVariables(model, modelContext, pft);
    if (!solvesForNumberDensity(modelContext))
      return;
    if (pft.isActive(TransportDB.Var.nbub0.name()))
      numberDensity.defineVariables(model, modelContext, pft);
    else if (pft.isActive(TransportDB.Var.diamb.name()))
    {
      // bubbles of diameter diamb: n = rhogeff0/(rhog*pi*diamb^3/6)
      Expression bubbleMass = model.featureExpr(TransportDB.Var.rhog.name(), pft, model.varOptions().doPlot(false))
        .times(model.featureExpr(TransportDB.Var.diamb.name(), pft, model.varOptions().doPlot(false)).pow("3")).times("pi/6");
      model.defineVar(TransportDB.Var.nbub0, model.getVariable(TransportDB.Var.rhogeff0).divide(bubbleMass), pft.selection(), new Appl2Model.VarAssign[0]);
    }
  }

  @Override
  public void defineEquations( Appl2Model model, AppContext modelContext, PhysicsFeature pft )
  {
    super.defineEquations(model, modelContext, pft);
    if (solvesForNumberDensity(modelContext))
      numberDensity.defineEquations(model, modelContext, pft);
  }

  // The number density is only solved for when the interfacial area is
  private static boolean solvesForNumberDensity( AppContext modelContext )
  {
    return modelContext.getModelApplProp(TransportDB.Res.SolveForInterfacialArea.name()).getString(TransportDB.Res.SolveForInterfacialArea.name()).equals("1");
  }
}
