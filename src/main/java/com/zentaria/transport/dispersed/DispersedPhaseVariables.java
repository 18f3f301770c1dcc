/*
 * Adds the domain weak form for the dispersed-phase volume fraction and, when the interfacial area
 * is solved for, a matching equation for the number density. Each term is built from a quantity
 * fetched with getQuantity, its test function and the variables ud, mdc and rhod. The terms are
 * turned into weak contributions with the current and maximum space dimensions and added on the
 * feature's selection.
 */
package com.zentaria.transport.dispersed;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

public class DispersedPhaseVariables implements ModelHook
{
  public DispersedPhaseVariables()
  {
  }

  @Override
  public void defineEquations( Appl2Model model, AppContext modelContext, PhysicsFeature pft )
  {
    VariableRef vrdv = model.getQuantity(PhysicalQuantityID.DISPERSEDPHASEVOLUMEFRACTION, new String[0]);
    Expression nphid = model.getVariable(TransportDB.Var.ud);
    Expression mdc = model.getVariable(TransportDB.Var.mdc);
    Expression rhod = model.getVariable(TransportDB.Var.rhod);
    // First term: minus the time derivative of the volume fraction times its test function.
    Expression volumeFrac0 = vrdv.timeDerivative(modelContext.getSDim(model.geometry())).times(vrdv.test()).negate();
    // Convective term after integration by parts: the test-function gradient dotted with the
    // volume fraction times ud, which is the variable held in nphid.
    Expression volumeFractionSource = vrdv.test().gradient(modelContext.getSDim(model.geometry())).dot(vrdv.multiply(nphid));
    // Mass-transfer source: mdc divided by rhod, times the test function, negated like the
    // time-derivative term.
    Expression sourceTerm = mdc.divide(rhod).times(vrdv.test()).negate();
    model.addContribution(volumeFrac0.weak(modelContext.getSDim(model.geometry()), modelContext.getSDimMax()), pft.selection(), new boolean[0]);
    model.addContribution(volumeFractionSource.weak(modelContext.getSDim(model.geometry()), modelContext.getSDimMax()), pft.selection(), new boolean[0]);
    model.addContribution(sourceTerm.weak(modelContext.getSDim(model.geometry()), modelContext.getSDimMax()), pft.selection(), new boolean[0]);
    
    // The number density is only transported when the interfacial area is solved for
    if (modelContext.getModelApplProp(TransportDB.Res.SolveForInterfacialArea.name()).getString(TransportDB.Res.SolveForInterfacialArea.name()).equals("1"))
    {
      VariableRef vrdn = model.getQuantity(PhysicalQuantityID.NUMBERDENSITY, new String[0]);
      // Number density gets the same time-derivative and convective form as the volume fraction,
      // moved by the same ud, but with no source term.
      Expression nn = vrdn.timeDerivative(modelContext.getSDim(model.geometry())).times(vrdn.test()).negate();
      Expression sourceTerm2 = vrdn.test().gradient(modelContext.getSDim(model.geometry())).dot(vrdn.multiply(nphid));
      model.addContribution(nn.weak(modelContext.getSDim(model.geometry()), modelContext.getSDimMax()), pft.selection(), new boolean[0]);
      model.addContribution(sourceTerm2.weak(modelContext.getSDim(model.geometry()), modelContext.getSDimMax()), pft.selection(), new boolean[0]);
    }
  }

  @Override
  public void finish( Appl2Model model, AppContext modelContext, PhysicsFeature pft )
  {
  }
}
