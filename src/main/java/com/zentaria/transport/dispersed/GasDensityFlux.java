/*
 * Adds the weak-form boundary terms for a prescribed gas flux. Nrhogeff is multiplied by the test
 * function of the effective gas density, and, when Nn is active, Nn is multiplied by the
 * number-density test function, each added on the feature's selection. defineVariables publishes
 * the same variables as unplotted outputs, using the same isActive check.
 */
package com.zentaria.transport.dispersed;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

public class GasDensityFlux implements ModelHook, PhysicsHook
{


  public GasDensityFlux()
  {
  }

  @Override
  public void defineVariables( Appl2Model model, AppContext modelContext, PhysicsFeature pft )
  {
    model.addOutput(TransportDB.Var.Nrhogeff.name(), pft, model.outputOptions().doPlot(false));
    if (pft.isActive(TransportDB.Var.Nn.name()))
      model.addOutput(TransportDB.Var.Nn.name(), pft, model.outputOptions().doPlot(false));
  }

  @Override
  public void defineEquations( Appl2Model model, AppContext modelContext, PhysicsFeature pft )
  {
    VariableRef vrdv = model.getQuantity(PhysicalQuantityID.EFFECTIVEGASDENSITY, new String[0]);
    // The flux times the effective-gas-density test function is added without negation; changing
    // the sign would reverse the prescribed flux direction.
    Expression expr = model.getVariable(TransportDB.Var.Nrhogeff).times(vrdv.test());
    model
        .addContribution(expr.weak(modelContext.getSDim(model.geometry()), modelContext.getSDimMax()), pft.selection(), new boolean[0]);
    // Uses the same isActive check as defineVariables, so Nn gets an equation term exactly when it
    // is published as an output.
    if (pft.isActive(TransportDB.Var.Nn.name()))
    {
      VariableRef vrdn = model.getQuantity(PhysicalQuantityID.NUMBERDENSITY, new String[0]);
      expr = model.getVariable(TransportDB.Var.Nn).times(vrdn.test());
      model.addContribution(expr.weak(modelContext.getSDim(model.geometry()), modelContext.getSDimMax()), pft.selection(),
          new boolean[0]);
    }
  }

  @Override
  public void finish( Appl2Model model, AppContext modelContext, PhysicsFeature pft )
  {
  }
}
