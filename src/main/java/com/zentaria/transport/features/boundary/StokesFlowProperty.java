/*
 * Physics property whose parameters depend on a constructor flag. With neglectInertia set, it
 * offers two booleans, one for free flow and one for porous media flow, and defaults the porous
 * one to "0". Otherwise it offers only the porous-media boolean, defaulted to "1". It is its own
 * single feature hook and adds no model or physics hooks.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PhysicsPropertyBase;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

public class StokesFlowProperty
  extends PhysicsPropertyBase
  implements FeatureHook
{
  /**
   * Fixed at construction; setDefaults and defineParameters both branch on it, so one instance
   * always yields a matching parameter set and default.
   */
  private boolean neglectInertia;
  
  public StokesFlowProperty(AppContext context, boolean neglectInertia)
    throws FlException
  {
    super(TransportDB.Res.StokesFlowProp.name(), TransportDB.Res.StokesFlowProp.descr(), context);
    this.neglectInertia = neglectInertia;
  }
  
  public void defineDependencies(PropertyBuilder builder, AppContext context) {}
  
  public void setDefaults(PropertyBuilder builder, AppContext context)
  {
    // Neither branch sets a default for the StokesFlowProp boolean.
    if (this.neglectInertia) {
      builder.setDefault(TransportDB.Res.StokesBrinkmanProp.name(), "0");
    } else {
      builder.setDefault(TransportDB.Res.StokesBrinkmanProp.name(), "1");
    }
  }
  
  public void defineGroups(PropertyBuilder builder, AppContext context) {}
  
  public void defineParameters(PropertyBuilder builder, AppContext context)
  {
    if (this.neglectInertia)
    {
      builder.addBooleanParam(TransportDB.Res.StokesFlowProp.name(), new BooleanSpec("Neglect_inertial_term_in_free_flow_(Stokes_flow)"));
      builder.addBooleanParam(TransportDB.Res.StokesBrinkmanProp.name(), new BooleanSpec("Neglect_inertial_term_in_porous_media_flow_(Stokes_Brinkman)"));
    }
    else
    {
      // In this branch the label comes from the resource description rather than a fixed text.
      builder.addBooleanParam(TransportDB.Res.StokesBrinkmanProp.name(), new BooleanSpec(TransportDB.Res.StokesBrinkmanProp.descr()));
    }
  }
  
  public void defineOptions(PropertyBuilder builder, AppContext context) {}
  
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
}
