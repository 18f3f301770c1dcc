/*
 * A swirl flow property whose own code sets only its event handlers, so that a change to SwirlFlow
 * triggers updates of five other features.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.event.EventHandler;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

public class SwirlFlowFeature extends SwirlFlowProperty
{
  public SwirlFlowFeature(AppContext context)
    throws FlException
  {
    super(context);
  }

  @Override
  protected EventHandler[] getEventHandlers(AppContext context, PhysicsProp prop)
  {
    // All five handlers listen to SwirlFlow and differ only in their target: InletFreePorous,
    // OutletFreePorous, WallFreePorous, D and VolumeForce. FeatureUpdateHandler skips any target
    // the application does not have.
    return new EventHandler[] { new FeatureUpdateHandler(TransportDB.Res.SwirlFlow.name(), context, TransportDB.Res.InletFreePorous.name()), new FeatureUpdateHandler(TransportDB.Res.SwirlFlow.name(), context, TransportDB.Res.OutletFreePorous.name()), new FeatureUpdateHandler(TransportDB.Res.SwirlFlow.name(), context, TransportDB.Res.WallFreePorous.name()), new FeatureUpdateHandler(TransportDB.Res.SwirlFlow.name(), context, VariableDB.ApiRes.D.name()), new FeatureUpdateHandler(TransportDB.Res.SwirlFlow.name(), context, TransportDB.Res.VolumeForce.name()) };
  }
}
