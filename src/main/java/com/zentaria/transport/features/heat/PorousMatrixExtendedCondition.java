/*
 * Activation condition that holds when the porous matrix model type is "Extended". It also holds
 * whenever the physics has no porous matrix model property. getPropNames lists that property only
 * if it exists.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.ActivationCondition;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.transport.util.HeatDB;

public class PorousMatrixExtendedCondition implements ActivationCondition{

  public String[] getPropNames(IApplMode aappMode) {
    if (aappMode.getProp(HeatDB.Res.PorousMatrixModel.name()) != null)
      return new String[] { HeatDB.Res.PorousMatrixModel.name() };
    else
      return new String[] { };
  }

  public boolean isSatisfied(Physics aphysics, ParameterContainer acontainer) {
    // Starts as false, and both branches below overwrite it.
    boolean ret = "0".equals("1");
    if (aphysics.getApp().getProp(HeatDB.Res.PorousMatrixModel.name()) != null)
    {
      ret = aphysics.prop(HeatDB.Res.PorousMatrixModel.name()).getString(HeatDB.Res.PorousMatrixModelType.name()).equals("Extended");
    }
    else
      ret = true;
    return ret;
  }

}
