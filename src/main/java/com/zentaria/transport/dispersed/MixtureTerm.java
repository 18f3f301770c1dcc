/*
 * Adds the weak form of bubbly-flow gas transport on the feature's selection. For the effective
 * gas density this is a time term, a convective flux term with the gas velocity ug, and the sink
 * mgl, each passed to addContribution separately. The bubble number density gets the same time and
 * flux terms but no source, and only when SolveForInterfacialArea is "1".
 */
package com.zentaria.transport.dispersed;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

/**
 * Bubbly flow: transport of the effective gas density, d(rhogeff)/dt + div(rhogeff*ug) = -mgl,
 * and of the bubble number density, dn/dt + div(n*ug) = 0, when it is solved for.
 */
public class MixtureTerm implements ModelHook
{
  public MixtureTerm()
  {
  }

  @Override
  public void defineEquations( Appl2Model model, AppContext modelContext, PhysicsFeature pft )
  {
    VariableRef vrdv = model.getQuantity(PhysicalQuantityID.EFFECTIVEGASDENSITY, new String[0]);
    Expression ug = model.getVariable(TransportDB.Var.ug);
    Expression mgl = model.getVariable(TransportDB.Var.mgl);
    // Negated time derivative times the test function, which puts d(rhogeff)/dt on the left side
    // of the weak form.
    Expression timeTerm = vrdv.timeDerivative(modelContext.getSDim(model.geometry())).times(vrdv.test()).negate();
    // Flux term after integration by parts, grad(test).(rhogeff*ug); the resulting boundary term
    // is not added here.
    Expression fluxTerm = vrdv.test().gradient(modelContext.getSDim(model.geometry())).dot(vrdv.multiply(ug));
    // mgl is subtracted, so a positive mgl lowers rhogeff.
    Expression sourceTerm = mgl.times(vrdv.test()).negate();
    model.addContribution(timeTerm.weak(modelContext.getSDim(model.geometry()), modelContext.getSDimMax()), pft.selection(), new boolean[0]);
    model.addContribution(fluxTerm.weak(modelContext.getSDim(model.geometry()), modelContext.getSDimMax()), pft.selection(), new boolean[0]);
    model.addContribution(sourceTerm.weak(modelContext.getSDim(model.geometry()), modelContext.getSDimMax()), pft.selection(), new boolean[0]);

    // The number density is only transported when the interfacial area is solved for
    if (modelContext.getModelApplProp(TransportDB.Res.SolveForInterfacialArea.name()).getString(TransportDB.Res.SolveForInterfacialArea.name()).equals("1"))
    {
      VariableRef vrdn = model.getQuantity(PhysicalQuantityID.NUMBERDENSITY, new String[0]);
      Expression nn = vrdn.timeDerivative(modelContext.getSDim(model.geometry())).times(vrdn.test()).negate();
      Expression numberFlux = vrdn.test().gradient(modelContext.getSDim(model.geometry())).dot(vrdn.multiply(ug));
      model.addContribution(nn.weak(modelContext.getSDim(model.geometry()), modelContext.getSDimMax()), pft.selection(), new boolean[0]);
      model.addContribution(numberFlux.weak(modelContext.getSDim(model.geometry()), modelContext.getSDimMax()), pft.selection(), new boolean[0]);
    }
  }

  @Override
  public void finish( Appl2Model model, AppContext modelContext, PhysicsFeature pft )
  {
  }
}
