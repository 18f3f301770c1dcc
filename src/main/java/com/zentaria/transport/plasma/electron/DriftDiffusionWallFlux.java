/*
 * Sets up the electron wall boundary condition. defineVariables defines the thermal velocity
 * nue_th from Te; defineEquations reads it back, together with ne, en and the feature's reflection
 * and emission parameters. It then adds weak terms on the log electron density and, when the mean
 * energy is not held constant, on the log energy density. finish does nothing.
 */
package com.zentaria.transport.plasma.electron;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.Appl2Model.VarAssign;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.PlasmaDB;

/**
 * Electron and electron energy flux through a wall, as PlasmaFluxEquations shows them:
 * n.Gamma = (1-re)/(1+re)*(1/2*v_th*ne) - (sflux + thflux) and
 * n.Gammaeps = (1-re)/(1+re)*(5/6*v_th*en) - (seflux + th_ebar*thflux),
 * with the electron thermal velocity v_th = sqrt(8*e*Te/(pi*me)). The thermal emission terms count where fluxne and
 * fluxen are on.
 */
public class DriftDiffusionWallFlux implements ModelHook, PhysicsHook
{
  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feat)
  {
    Expression q = model.constant(PhysicalConstantID.ELEMENTARY_CHARGE);
    Expression me = model.constant(PhysicalConstantID.ELECTRON_MASS);
    Expression Te = model.variable(PlasmaDB.Var.Te);
    // Example: Te = 1 V gives sqrt(8*1.602e-19/(pi*9.109e-31)), about 6.7e5 m/s.
    Expression vth = Te.times(q).timesString("8").divide(me.timesString("pi")).apply("sqrt");
    model.defineVariable(PlasmaDB.Var.nue_th, vth, feat.getSelection(), new VarAssign[0]);
  }

  public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feat)
  {
    // The boundary's entity dimension passes to toWeak so the terms integrate over the wall.
    int bdim = feat.getEdim();
    Expression logne = model.quantity(PhysicalQuantityID.LOGELECTRONDENSITY, new String[0]);
    Expression logen = model.quantity(PhysicalQuantityID.LOGELECTRONENERGYDENSITY, new String[0]);
    Expression ne = model.variable(PlasmaDB.Var.ne);
    Expression en = model.variable(PlasmaDB.Var.en);
    Expression vth = model.variable(PlasmaDB.Var.nue_th);

    // (1 - re) / (1 + re)
    Expression re = new Expression(feat.getParamValue(PlasmaDB.Var.re.name()).getString());
    // re = 0 gives g = 1, full loss; re = 1 gives g = 0, so only emission remains.
    Expression g = new Expression(re.negate().plusString("1")).divide(re.plusString("1"));

    Expression emitted = model.variable(PlasmaDB.Var.sflux);
    Expression emittedEnergy = model.variable(PlasmaDB.Var.seflux);
    // Parameter strings are parsed as expressions, so they may hold units or variables.
    Expression thflux = new Expression(feat.getParamValue(PlasmaDB.Var.thflux.name()).getString());
    // Only the exact string "1" turns on each thermal emission term; any other value leaves it
    // out.
    if (feat.getParamValue(PlasmaDB.Var.fluxne.name()).getString().equals("1")) {
      emitted = emitted.plus(thflux);
    }
    if (feat.getParamValue(PlasmaDB.Var.fluxen.name()).getString().equals("1")) {
      Expression thebar = new Expression(feat.getParamValue(PlasmaDB.Var.th_ebar.name()).getString());
      emittedEnergy = emittedEnergy.plus(thebar.times(thflux));
    }

    // The outward normal fluxes leave the domain: -n.Gamma times the test function
    Expression neFlux = g.times(vth.times(ne).timesString("1/2")).minus(emitted);
    // Negated because the outward normal flux leaves the domain.
    model.addWeak(neFlux.negate().times(logne.test())
      .toWeak(context.getSDim(model.geometry()), bdim), feat.selection(), new boolean[0]);
    // The energy flux is added only when ebarconst is "0"; otherwise the energy density gets no
    // wall term here.
    if (context.getModelApplProp(PlasmaDB.Res.ebarconst.name()).getString(PlasmaDB.Res.ebarconst.name()).equals("0")) {
      Expression enFlux = g.times(vth.times(en).timesString("5/6")).minus(emittedEnergy);
      model.addWeak(enFlux.negate().times(logen.test())
        .toWeak(context.getSDim(model.geometry()), bdim), feat.selection(), new boolean[0]);
    }
  }

  public void finish(Appl2Model model, AppContext context, PhysicsFeature feat)
  {
  }
}
