/*
 * Activation condition that compares the out-of-plane setting with the flag given to the
 * constructor. It reads the heat out-of-plane property first, and the shallow-channel one only
 * when the first is absent. getPropNames uses the same order, so it reports whichever property is
 * read, or an empty array.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.ActivationCondition;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.TransportDB;

public class OutOfPlaneCondition implements ActivationCondition {

  private boolean requireOutOfPlane;

  public OutOfPlaneCondition(boolean arequireOutOfPlane) {
    requireOutOfPlane = arequireOutOfPlane;
  }

  public String[] getPropNames(IApplMode aappMode)
  {
    if (aappMode.getProp(HeatDB.Res.outOfPlaneProperty.name()) != null)
      return new String[] { HeatDB.Res.outOfPlaneProperty.name() };
    else if (aappMode.getProp(TransportDB.Res.ShallowChannelOutOfPlaneProperty.name()) != null)
      return new String[] { TransportDB.Res.ShallowChannelOutOfPlaneProperty.name() };
    else
      return new String[] { };
  }

  public boolean isSatisfied(Physics aphysics, ParameterContainer acontainer)
  {
    // -1 marks that neither property exists, in which case the condition always holds.
    int oop = -1;
    
    if (aphysics.getApp().getProp(HeatDB.Res.outOfPlaneProperty.name()) != null)
    {
      oop = aphysics.prop(HeatDB.Res.outOfPlaneProperty.name()).getParamValue(
        HeatDB.Res.outOfPlaneProperty.name()).getInt();
    }
    else if (aphysics.getApp().getProp(TransportDB.Res.ShallowChannelOutOfPlaneProperty.name()) != null)
    {
      oop = aphysics.prop(TransportDB.Res.ShallowChannelOutOfPlaneProperty.name()).getParamValue(
         TransportDB.Res.ShallowChannelOutOfPlaneProperty.name()).getInt();
    }
    
    if (oop != -1)
      return (oop == 1) == requireOutOfPlane;
    else
      return true;
  }
}
