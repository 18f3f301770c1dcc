/*
 * Stabilization property that exposes two switches, streamline and crosswind diffusion, each
 * enabled by default. It also exposes three dependent variables, each active only when its switch
 * is "1". Physics goes through a single MetricTensorAssign hook, and no model hooks are supplied.
 * The class acts as its own feature hook, so the PropertyBuilder callbacks below define its
 * parameters, dependencies and defaults.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.PropertyFeatureBase;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.transport.boundary.MetricTensorAssign;
import com.zentaria.transport.util.TransportDB;

public class StabilizationFeature4
  extends PropertyFeatureBase
  implements FeatureHook
{
  public StabilizationFeature4(IApplMode appMode)
  {
    super(TransportDB.Res.Stabilization.name(), TransportDB.Res.Stabilization.descr(), appMode);
  }
  
  public ModelHook[] getModelHooks(PhysicsProp property, AppContext appContext)
  {
    return new ModelHook[0];
  }
  
  public PhysicsHook[] getPhysicsHooks(PhysicsProp property, AppContext appContext)
  {
    // A new MetricTensorAssign is created on each call, so no hook state is shared between
    // properties.
    return new PhysicsHook[] { new MetricTensorAssign() };
  }
  
  protected FeatureHook[] getFeatureHooks()
  {
    return new FeatureHook[] { this };
  }
  
  public void defineDependencies(PropertyBuilder propBuilder, AppContext appContext)
  {
    // streamlinens is active only while StreamlineDiffusion is "1".
    propBuilder.addVariable(TransportDB.Var.streamlinens.name(), TransportDB.Res.StreamlineDiffusion.name(), 
      new String[] { "1" }, false);
    
    // crosswindns and ck are both tied to CrosswindDiffusion, so turning crosswind off hides ck as
    // well.
    propBuilder.addVariable(TransportDB.Var.crosswindns.name(), TransportDB.Res.CrosswindDiffusion.name(), 
      new String[] { "1" }, false);
    propBuilder.addVariable(TransportDB.Var.ck.name(), 
      TransportDB.Res.CrosswindDiffusion.name(), new String[] { "1" }, 
      false);
  }
  
  public void setDefaults(PropertyBuilder propBuilder, AppContext appContext)
  {
    // Both diffusion switches start as "1", making all three variables active by default, with ck
    // starting at 0.5.
    propBuilder.setDefault(TransportDB.Res.CrosswindDiffusion.name(), "1");
    propBuilder.setDefault(TransportDB.Res.StreamlineDiffusion.name(), "1");
    propBuilder.setDefault(TransportDB.Var.ck.name(), "0.5");
  }
  
  public void defineGroups(PropertyBuilder propBuilder, AppContext appContext) {}
  
  public void defineParameters(PropertyBuilder propBuilder, AppContext appContext)
  {
    propBuilder.addBoolean(
      TransportDB.Res.StreamlineDiffusion.name(), 
      new BooleanSpec(TransportDB.Res.StreamlineDiffusion.descr()));
    propBuilder.addBoolean(
      TransportDB.Res.CrosswindDiffusion.name(), 
      new BooleanSpec(TransportDB.Res.CrosswindDiffusion.descr()));
    
    // declare registers the variables whose activity defineDependencies controls.
    propBuilder.declare(TransportDB.Var.streamlinens);
    
    propBuilder.declare(TransportDB.Var.crosswindns);
    propBuilder.declare(TransportDB.Var.ck);
  }
  
  public void defineOptions(PropertyBuilder propBuilder, AppContext appContext) {}
}
