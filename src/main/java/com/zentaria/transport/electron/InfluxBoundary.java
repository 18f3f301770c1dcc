/*
 * Applies user-given inward fluxes of electron density and electron energy on boundaries.
 * defineVariables turns the two parameter strings into variables on the selection. defineEquations
 * adds each variable as a weak term against the test function of the matching log density, each
 * behind its own switch parameter.
 */
package com.zentaria.transport.electron;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.Appl2Model.VarAssign;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.PlasmaDB;

public class InfluxBoundary implements ModelHook, PhysicsHook
{
  public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feat)
  {
    // The feature's entity dimension sets the integration dimension, so both terms are integrated
    // over that entity rather than the full domain.
    int bdim = feat.getEdim();
   
    Expression logne = model.quantity(PhysicalQuantityID.LOGELECTRONDENSITY, new String[0]);
    Expression logen = model.quantity(PhysicalQuantityID.LOGELECTRONENERGYDENSITY, new String[0]);
   

    Expression neinflux = model.variable(PlasmaDB.Var.ne_influx);
    Expression eninflux = model.variable(PlasmaDB.Var.en_influx);
    if (feat.getParamValue(PlasmaDB.Var.influxne.name()).getString().equals("1"))
    {
      model.addWeak(neinflux
        .times(logne.test()).toWeak(context
        .getSDim(model.geometry()), 
        bdim), feat.selection(), new boolean[0]);
    }

    // Energy influx is applied only when influxen is "1" and the ebarconst property is "0".
    // Density influx has no such second condition.
    if ((feat.getParamValue(PlasmaDB.Var.influxen.name()).getString().equals("1")) && 
      (context.getModelApplProp(PlasmaDB.Res.ebarconst.name()).getString(PlasmaDB.Res.ebarconst.name()).equals("0")))
    {
      model.addWeak(eninflux
        .times(logen.test()).toWeak(context
        .getSDim(model.geometry()), 
        bdim), feat.selection(), new boolean[0]);
    }
  }

  public void finish(Appl2Model model, AppContext context, PhysicsFeature feat)
  {
  }

  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature hook)
  {
    Expression neinflux = new Expression(hook.getParamValue(PlasmaDB.Var.ne_influx.name()).getString());
    model.defineVariable(PlasmaDB.Var.ne_influx, neinflux, 
      hook.getSelection(), new VarAssign[0]);

    Expression eninflux = new Expression(hook.getParamValue(PlasmaDB.Var.en_influx.name()).getString());
    model.defineVariable(PlasmaDB.Var.en_influx, eninflux, 
      hook.getSelection(), new VarAssign[0]);
  }
}
