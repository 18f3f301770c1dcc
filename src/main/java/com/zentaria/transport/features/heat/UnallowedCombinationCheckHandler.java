/*
 * Event handler that rejects enabling out-of-plane heat transfer together with surface-to-surface
 * radiation. It throws FlException when both properties exist and both are "1".
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.events.EventArgs;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.exceptions.FlException;

public class UnallowedCombinationCheckHandler extends EventHandler {

  /**
   * Stored from the constructor; handleEvent reads properties from this context, not from the
   * event arguments.
   */
  private AppContext context;
  
  public UnallowedCombinationCheckHandler(String aname, AppContext acontext)  {
    super(aname, "CheckForUnallowedCombEventHandler");
    context = acontext;
  }
  
  protected void handleEvent(EventArgs aargs)  {
    //out-of-plane heat transfer and surface-to-surface radiation must not both be enabled
    boolean outOfPlane = false;
    boolean surfRad = false;
    
    // An absent property leaves its flag false, so the check passes when either property is
    // missing.
    if(context.getProp(HeatDB.Res.outOfPlaneProperty.name())!=null){
      outOfPlane = context.getModelApplProp(HeatDB.Res.outOfPlaneProperty.name())
        .getParamValue(HeatDB.Res.outOfPlaneProperty.name()).
        getString().equals("1");
    }
    if(context.getProp(HeatDB.Res.SurfaceToSurfaceRadiation.name())!=null)
    {
      surfRad = context.getModelApplProp(HeatDB.Res.SurfaceToSurfaceRadiation.name()).getParamValue(HeatDB.Res.SurfaceToSurfaceRadiation.name()).getString().equals("1");
    }    
    if (outOfPlane && surfRad)
    {
      throw new FlException("It_is_not_possible_to_combine_out-of-plane_heat_transfer_with_surface-to-surface_radiation");
    }
  }
}
