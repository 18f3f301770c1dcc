/*
 * Boolean physics property, defaulting to "0", that is limited to axisymmetric 2D geometry and
 * carries a license requirement when switched on. It registers event handlers that tie the
 * SwirlFlow parameter to the Inlet, Outlet, Wall, D and VolumeForce features. VolumeForceFeature
 * reads the same parameter to decide whether its force keeps an out-of-plane component and whether
 * its input is shown in full.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PhysicsPropertyBase;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.applapi.SDimType;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class SwirlFlowProperty
  extends PhysicsPropertyBase
  implements FeatureHook
{
  public SwirlFlowProperty(AppContext context)
    throws FlException
  {
    super(TransportDB.Res.SwirlFlow.name(), TransportDB.Res.SwirlFlow.descr(), context);
  }
  
  public ModelHook[] getModelHooks(PhysicsProp prop, AppContext context)
  {
    return new ModelHook[0];
  }
  
  public PhysicsHook[] getPhysicsHooks(PhysicsProp prop, AppContext context)
  {
    return new PhysicsHook[0];
  }
  
  protected FeatureHook[] getFeatureHooks()
  {
    return new FeatureHook[] { this };
  }
  
  public void defineDependencies(PropertyBuilder builder, AppContext context) {}
  
  public void setDefaults(PropertyBuilder builder, AppContext context)
  {
    // "0" leaves swirl off, so the license requirement in defineOptions does not apply to a new
    // model.
    builder.setDefault(TransportDB.Res.SwirlFlow.name(), "0");
  }
  
  public void defineGroups(PropertyBuilder builder, AppContext context) {}
  
  public void defineParameters(PropertyBuilder builder, AppContext context)
  {
    builder.addBooleanParam(TransportDB.Res.SwirlFlow.name(), new BooleanSpec(TransportDB.Res.SwirlFlow.descr()));
  }
  
  public void defineOptions(PropertyBuilder builder, AppContext context)
  {
    // The license requirement is attached only to the value "1" and lists both swirl license
    // types.
    builder.requireLicense(TransportDB.Res.SwirlFlow.name(), "1", new LicenseType[] { LicenseType.SWIRL_FLOW_PRIMARY, LicenseType.SWIRL_FLOW_SECONDARY });
  }
  
  public SDimType[] getSupportedDims()
  {
    // No other spatial dimension type is listed, so the property applies only to 2D axisymmetric
    // models.
    return new SDimType[] { SDimType.AXI2D };
  }
  
  protected EventHandler[] getEventHandlers(AppContext context, PhysicsProp prop)
  {
    // There is one handler per dependent feature, each keyed on the SwirlFlow parameter;
    // VolumeForce is listed because its variables and parameter display depend on that value.
    return new EventHandler[] { new FeatureUpdateHandler(TransportDB.Res.SwirlFlow.name(), context, TransportDB.Res.Inlet.name()), new FeatureUpdateHandler(TransportDB.Res.SwirlFlow.name(), context, TransportDB.Res.Outlet.name()), new FeatureUpdateHandler(TransportDB.Res.SwirlFlow.name(), context, TransportDB.Res.Wall.name()), new FeatureUpdateHandler(TransportDB.Res.SwirlFlow.name(), context, VariableDB.ApiRes.D.name()), new FeatureUpdateHandler(TransportDB.Res.SwirlFlow.name(), context, TransportDB.Res.VolumeForce.name()) };
  }
}
