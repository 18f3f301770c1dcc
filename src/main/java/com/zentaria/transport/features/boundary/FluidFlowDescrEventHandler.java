/*
 * Renames the physics model when its event fires, giving it a unique name made from the context's
 * description, localized through FlLocale.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.events.EventArgs;
import com.zentaria.applapi.events.EventHandlerBase;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.util.methods.FlLocale;

public class FluidFlowDescrEventHandler
  extends EventHandlerBase
{
  private AppContext context;
  
  public FluidFlowDescrEventHandler(String resName, AppContext appCntx)
  {
    super(resName, "FluidFlowDescrEventHandler");
    this.context = appCntx;
  }
  
  protected void onEvent(EventArgs args)
  {
    Physics m = this.context.getModelApplMode();
    // getUniqueName is applied before name(), so a taken description still yields a distinct name
    // rather than a clash.
    m.name(m.getUniqueName(FlLocale.getString(this.context.getDescr(), true)));
  }
}
