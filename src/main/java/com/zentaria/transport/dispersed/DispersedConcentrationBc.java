package com.zentaria.transport.dispersed;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.boundary.VariableAssign;
import com.zentaria.transport.util.TransportDB;

/**
 * Dispersed phase concentration on a boundary: phid = phid0 and, when the interfacial area
 * is solved for, n = nd0 (given, or from the particle diameter).
 */
public class DispersedConcentrationBc extends VariableAssign
{
  private final VariableAssign numberDensity = new VariableAssign(PhysicalQuantityID.NUMBERDENSITY, TransportDB.Var.nd0);

  public DispersedConcentrationBc()
  {
    super(PhysicalQuantityID.DISPERSEDPHASEVOLUMEFRACTION, TransportDB.Var.phid0);
  }

  @Override
  public void defineVariables( Appl2Model model, AppContext modelContext, PhysicsFeature pft )
  {
    super.defineVariables(model, modelContext, pft);
    if (!solvesForNumberDensity(modelContext))
      return;
    if (pft.isActive(TransportDB.Var.nd0.name()))
      numberDensity.defineVariables(model, modelContext, pft);
    else if (pft.isActive(TransportDB.Var.diam.name()))
    {
      // particles of diameter diam: n = phid0/(pi*diam^3/6)
      Expression particleVolume = model.featureExpr(TransportDB.Var.diam.name(), pft, model.varOptions().doPlot(false)).pow("3").times("pi/6");
      model.defineVar(TransportDB.Var.nd0, model.getVariable(TransportDB.Var.phid0).divide(particleVolume), pft.selection(), new Appl2Model.VarAssign[0]);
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
