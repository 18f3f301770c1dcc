/*
 * Chooses the thermal conductivity expression: when the feature's k material setting is
 * SutherlandsLaw the model variable k is used, otherwise the feature's own k variable.
 */
package com.zentaria.transport.physics;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.TransportDB;

public class SutherlandConductivity extends GasLiquidProperties
{
  @Override
  protected Expression getThermalConductivity(Appl2Model model, PhysicsFeature feature)
  {
    // The 0 start value is overwritten in both branches.
    Expression er = new Expression("0");
    if (feature.getString(HeatDB.Var.k.matName()).equals(TransportDB.Res.SutherlandsLaw.name()))
    {
      er = model.variable(HeatDB.Var.k);
    }
    else
    {
      er = model.featureVariable(HeatDB.Var.k, feature, new Appl2Model.VarAssign[0]);
    }

    return er;
  }
}
