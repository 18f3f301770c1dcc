/*
 * Declares a physics property holding three integration settings: a method chosen between area and
 * hemicube, an integration order and a resolution. The builder callbacks register the parameters,
 * their defaults, their allowed values and the visibility rules that tie the order to the area
 * method and the resolution to the hemicube method. The property registers itself as its only
 * feature hook and adds no model or physics hooks.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PhysicsPropertyBase;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.TransportDB;

public class IntegrationProperty
  extends PhysicsPropertyBase
  implements FeatureHook
{
  public IntegrationProperty(AppContext context)
  {
    super(TransportDB.Res.IntegrationProperty.name(), TransportDB.Res.IntegrationProperty.descr(), context);
  }
  
  protected FeatureHook[] getFeatureHooks()
  {
    return new FeatureHook[] { this };
  }
  
  public ModelHook[] getModelHooks(PhysicsProp prop, AppContext context)
  {
    return new ModelHook[0];
  }
  
  public PhysicsHook[] getPhysicsHooks(PhysicsProp prop, AppContext context)
  {
    return new PhysicsHook[0];
  }
  
  public void defineDependencies(PropertyBuilder builder, AppContext context)
  {
    // The order is shown only while the method is area, so with the default hemicube method it
    // stays hidden.
    builder.addVisibility(TransportDB.Res.IntegrationOrder.name(), TransportDB.Res.IntegrationMethod.name(), new String[] { HeatDB.Res.area.name() }, false);
    // The resolution is shown only while the method is hemicube, which makes it the visible
    // setting under the defaults.
    builder.addVisibility(TransportDB.Res.IntegrationResolution.name(), TransportDB.Res.IntegrationMethod.name(), new String[] { HeatDB.Res.hemicube.name() }, false);
  }
  
  public void setDefaults(PropertyBuilder builder, AppContext context)
  {
    builder.setDefault(TransportDB.Res.IntegrationMethod.name(), HeatDB.Res.hemicube.name());
    // The defaults "4" and "256" must stay inside the lists set in defineOptions.
    builder.setDefault(TransportDB.Res.IntegrationOrder.name(), "4");
    builder.setDefault(TransportDB.Res.IntegrationResolution.name(), "256");
  }
  
  public void defineGroups(PropertyBuilder builder, AppContext context) {}
  
  public void defineParameters(PropertyBuilder builder, AppContext context)
  {
    builder.addParam(TransportDB.Res.IntegrationMethod.name(), TransportDB.Res.IntegrationMethod.descr());
    builder.addParam(TransportDB.Res.IntegrationOrder.name(), TransportDB.Res.IntegrationOrder.descr());
    builder.addParam(TransportDB.Res.IntegrationResolution.name(), TransportDB.Res.IntegrationResolution.descr());
  }
  
  public void defineOptions(PropertyBuilder builder, AppContext context)
  {
    builder.setAllowedResources(TransportDB.Res.IntegrationMethod.name(), new ResourceDataBase[] { HeatDB.Res.area, HeatDB.Res.hemicube });
    // The two rows are identical, following the names-then-descriptions layout used for
    // SpecifyPump, so each order value is its own label.
    builder.setAllowedValues(TransportDB.Res.IntegrationOrder.name(), new String[][] { { "0", "2", "4", "6", "8" }, { "0", "2", "4", "6", "8" } });
    builder.setAllowedValues(TransportDB.Res.IntegrationResolution.name(), new String[][] { { "32", "64", "128", "256", "512", "1024", "2048", "4096" }, { "32", "64", "128", "256", "512", "1024", "2048", "4096" } });
  }
}
