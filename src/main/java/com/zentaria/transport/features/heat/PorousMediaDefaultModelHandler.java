package com.zentaria.transport.features.heat;

import com.zentaria.applapi.ApplProperty;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.events.EventArgs;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.transport.util.HeatDB;

/**
 * When the event value is 0 and the default model type is the porous matrix,
 * switches the default model type to the fluid heat transfer model, then applies
 * the default model property.
 *
 */
public class PorousMediaDefaultModelHandler  extends EventHandler    {

  public PorousMediaDefaultModelHandler(String aname)
  {
      super(aname, "PorousMediaHeatPropEventHandler");
  }
  
  protected void handleEvent(EventArgs aargs) 
  {
    AppContext acontext = aargs.getContext();
    // Fetched before any change, so the same property object is applied afterwards.
    ApplProperty currentDefaultModelTypeAp = (ApplProperty) acontext.getProp(HeatDB.Res.DefaultModel.name());
    
    int val = aargs.getNewValue().getInt();
    int val1 =  0;
    
    // The switch happens only for a new value of 0 while the default type is porous matrix; all
    // other cases keep the type.
    if(val==val1 && acontext.getModelApplProp(HeatDB.Res.DefaultModel.name()).get(HeatDB.Res.DefaultModelType.name()).equals(HeatDB.Res.PorousMatrix.name()))
    {
      acontext.getModelApplProp(HeatDB.Res.DefaultModel.name()).set(HeatDB.Res.DefaultModelType.name(), HeatDB.Res.FluidHeatTransferModel.name());
    }
    
    // Applied on every event, whether or not the type changed.
    currentDefaultModelTypeAp.apply(acontext);
  }
}
