/*
 * Adds outgoing electron density and energy flux terms on the feature's boundary selection.
 * defineVariables builds the migration fluxes from the reflection coefficient, the mobility-field
 * products and the densities, and stores them under named variables. defineEquations reads those
 * names back and adds each one as a weak term against the matching log-density test function when
 * its switch is on.
 */
package com.zentaria.transport.electron;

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

public class ElectronFluxBoundary implements ModelHook, PhysicsHook
{
  public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feat)
  {
    int bdim = feat.getEdim();
    Expression logne = model.quantity(PhysicalQuantityID.LOGELECTRONDENSITY, new String[0]);
    Expression logen = model.quantity(PhysicalQuantityID.LOGELECTRONENERGYDENSITY, new String[0]);
    Expression nemig = model.variable(PlasmaDB.Var.nemig_bnd);
    Expression enmig = model.variable(PlasmaDB.Var.enmig_bnd);

    if (feat.getParamValue(PlasmaDB.Var.fluxne.name()).getString().equals("1")) {
      model.addWeak(nemig.times(logne.test())
        .toWeak(context.getSDim(model.geometry()), bdim), feat.selection(), new boolean[0]);
    }
    // The energy flux term is skipped whenever ebarconst is not "0", even with fluxen enabled.
    if ((feat.getParamValue(PlasmaDB.Var.fluxen.name()).getString().equals("1")) && 
      (context.getModelApplProp(PlasmaDB.Res.ebarconst.name()).getString(PlasmaDB.Res.ebarconst.name()).equals("0"))) {
      model.addWeak(enmig.times(logen.test())
        .toWeak(context.getSDim(model.geometry()), bdim), feat.selection(), new boolean[0]);
    }
  }

  public void finish(Appl2Model model, AppContext context, PhysicsFeature feat)
  {
  }

  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature hook)
  {
    Expression ec = new Expression(PhysicalConstantID.ELEMENTARY_CHARGE.varName());

    Expression ne = model.variable(PlasmaDB.Var.ne);
    Expression en = model.variable(PlasmaDB.Var.en);

    Expression prevRe = new Expression(hook.getParamValue(PlasmaDB.Var.re.name()).getString());
    Expression Re = model.defineVariable(PlasmaDB.Var.re, prevRe, hook.getSelection(), new VarAssign[0]);
    Expression g = new Expression("1");
    // (1 - Re) / (1 + Re)
    g = new Expression(Re.negate().plusString("1")).divide(Re.plusString("1"));

    Expression munedotE = model.variable(PlasmaDB.Var.mueNdotE);
    // Migration only counts when it is directed towards the boundary
    Expression masswithRe = new Expression(munedotE.toString() + "<0");
    Expression nemig = g.times(masswithRe.times(ne).times(munedotE));
    nemig = model.defineVariable(PlasmaDB.Var.nemig_bnd, nemig, hook.getSelection(), new VarAssign[0]);

    Expression muendotE = model.variable(PlasmaDB.Var.muenNdotE);
    // The energy flux reuses g and the sign test on mueNdotE rather than a test on muenNdotE.
    Expression enmig = g.times(masswithRe.times(en).times(muendotE));

    enmig = model.defineVariable(PlasmaDB.Var.enmig_bnd, enmig, hook.getSelection(), new VarAssign[0]);
    Expression nemigge = new Expression(ec.times(nemig));
    // nJe is ec times the density flux. It is defined with both the announce and the add options
    // set.
    model.defineVariableWithOptions(PlasmaDB.Var.nJe, nemigge, hook.selection(), model.variableOptions().announce(true).add(true));
  }
}
