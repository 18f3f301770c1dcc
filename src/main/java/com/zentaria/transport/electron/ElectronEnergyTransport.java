/*
 * Adds the weak form of the electron energy equation to the feature's domain selection, with the
 * log of electron energy density as the unknown. A model property chooses between differentiating
 * the energy density directly and using the chain-rule form. The Pcap and Sen source terms are
 * added in either case; an optional stabilizing source is added only in the log form.
 */
package com.zentaria.transport.electron;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;
import com.zentaria.transport.util.TransportDB;

public class ElectronEnergyTransport implements ModelHook
{
  public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feat)
  {
    
    Expression logen = model.quantity(PhysicalQuantityID.LOGELECTRONENERGYDENSITY, new String[0]);
    Expression en = model.variable(PlasmaDB.Var.en);

   
    Expression glogen = logen.gradient(context.getSDim(model.geometry()));
    Expression gfluxen = model.variable(PlasmaDB.Var.gflux_en);
    Expression se = model.variable(PlasmaDB.Var.Sen);
    Expression pcap = model.variable(PlasmaDB.Var.Pcap);
    Expression ec = new Expression(PhysicalConstantID.ELEMENTARY_CHARGE.varName());

    if (context.getModelApplProp(RelDB.Res.uselog.name()).getString(RelDB.Res.uselog.name())
      .equals(RelDB.Res.linear.name()))
    {
      // The terms form −∂en/∂t·v + Γ·∇v, where v is the test function of logen and Γ is gflux_en.
      // This is the integrated-by-parts weak form, in which the flux divergence is moved onto the
      // test function.
      model.addWeak(
        en.timeDerivative(context.getSDim(model.geometry())).times(logen.test()).negate()
        .plus(gfluxen.dot(glogen.test())).toWeak(
        context
        .getSDim(model.geometry()), context.getSDimMax()), 
        feat.selection(), new boolean[0]);
    }
    else {
      // en·∂logen/∂t equals ∂en/∂t when en is the exponential of logen, so the unknown's own time
      // derivative appears here.
      model.addWeak(
        en.times(logen.timeDerivative(context.getSDim(model.geometry()))
        .times(logen.test())).negate().plus(
        gfluxen.dot(glogen.test()))
        .toWeak(context.getSDim(model.geometry()), 
        context.getSDimMax()), feat.selection(), 
        new boolean[0]);

      if (context.getModelApplProp(TransportDB.Res.Stabilization.name())
        .getString(PlasmaDB.Res.SourceStabilization.name()).equals("1"))
      {
        // The added term NA·exp(−zeta·logen) shrinks as logen grows. For positive zeta it
        // therefore weighs most where the energy density is small.
        Expression zeta = model.variable(PlasmaDB.Var.zeta);
        Expression NA = model.constant(PhysicalConstantID.AVOGADRO_CONSTANT);
        Expression s = NA.times(logen.times(zeta).negate().wrapIn("exp"))
          .times(logen.test());
        model.addWeak(s.toWeak(context
          .getSDim(model.geometry()), 
          context.getSDimMax()), feat.selection(), 
          new boolean[0]);
      }
    }
    model.addWeak(pcap
      .times(logen.test()).toWeak(context
      .getSDim(model.geometry()), 
      context.getSDimMax()), feat.selection(), new boolean[0]);

    
    model.addWeak(se
      .divide(ec).times(logen.test())
      .toWeak(context.getSDim(model.geometry()), 
      context.getSDimMax()), feat.selection(), 
      new boolean[0]);
  }

  public void finish(Appl2Model model, AppContext context, PhysicsFeature feat)
  {
  }
}
