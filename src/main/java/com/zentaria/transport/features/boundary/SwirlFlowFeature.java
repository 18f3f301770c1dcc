package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.event.EventHandler;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

public class SwirlFlowFeature extends SwirlFlowProperty
{
  public SwirlFlowFeature(AppContext paramAppContext)
    throws FlException
  {
    super(paramAppContext);
  }

  @Override
  protected EventHandler[] getEventHandlers(AppContext paramAppContext, PhysicsProp paramPhysicsProp)
  {
    return new EventHandler[] { new FeatureUpdateHandler(TransportDB.Res.SwirlFlow.name(), paramAppContext, TransportDB.Res.InletFreePorous.name()), new FeatureUpdateHandler(TransportDB.Res.SwirlFlow.name(), paramAppContext, TransportDB.Res.OutletFreePorous.name()), new FeatureUpdateHandler(TransportDB.Res.SwirlFlow.name(), paramAppContext, TransportDB.Res.WallFreePorous.name()), new FeatureUpdateHandler(TransportDB.Res.SwirlFlow.name(), paramAppContext, VariableDB.ApiRes.D.name()), new FeatureUpdateHandler(TransportDB.Res.SwirlFlow.name(), paramAppContext, TransportDB.Res.VolumeForce.name()) };
  }
}
