/*
 * Declares a CHEMKIN property feature with four parameters: three text entries (kinetics, thermo,
 * transport) and an importing flag, each with its own default. The class returns itself as its
 * only feature hook and physics hook, so the property-building callbacks below are what the
 * framework runs when the feature is set up. Changes to the property are handled by three event
 * objects, one each for kinetics, thermo and transport, which both event entry points build.
 */
package com.zentaria.transport.reaction.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropFeatureBase;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.applapi.events.PhysicsEventBase;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.model.param.ScalarSpec;
import com.zentaria.transport.reaction.events.ChemkinKineticsHandler;
import com.zentaria.transport.reaction.events.ChemkinThermoEvent;
import com.zentaria.transport.reaction.events.ChemkinTransportEvent;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.exceptions.FlException;

public class ChemkinFeature extends PropFeatureBase
  implements FeatureHook, PhysicsHook
{
  public ChemkinFeature(AppContext aContext)
    throws FlException
  {
    // The property's name and description both come from the same RelDB chemkin entry.
    super(RelDB.Res.chemkin.name(), RelDB.Res.chemkin.descr(), aContext);
  }

  public ModelHook[] getModelHooks(PhysicsProp aParent, AppContext aContext)
  {
    // An empty array means this property adds nothing at model level.
    return new ModelHook[0];
  }

  public PhysicsHook[] getPhysicsHooks(PhysicsProp aParent, AppContext aContext)
  {
    // Registering itself is what makes the framework run defineParameters and setDefaults below on
    // this object.
    return new PhysicsHook[] { this };
  }

  protected FeatureHook[] getFeatureHooks() {
    return new FeatureHook[] { this };
  }

  public void defineDependencies(PropertyBuilder builder, AppContext aContext)
  {
  }

  public void setDefaults(PropertyBuilder builder, AppContext aContext)
  {
    // The keys set here must match the parameter names added in defineParameters. The three text
    // parameters start empty and importing starts as the string "0".
    builder.setDefault(RelDB.Res.kinetics.name(), "");
    builder.setDefault(RelDB.Res.thermo.name(), "");
    builder.setDefault(RelDB.Res.transport.name(), "");
    builder.setDefault(RelDB.Res.importing.name(), "0");
  }

  public void defineGroups(PropertyBuilder builder, AppContext aContext)
  {
  }

  public void defineParameters(PropertyBuilder builder, AppContext aContext)
  {
    // Each parameter takes its label from the same RelDB entry as its key, so name and description
    // stay paired.
    builder.addParameter(RelDB.Res.kinetics.name(), new ScalarSpec(RelDB.Res.kinetics.descr())).annotate().done();
    builder.addParameter(RelDB.Res.thermo.name(), new ScalarSpec(RelDB.Res.thermo.descr())).annotate().done();
    builder.addParameter(RelDB.Res.transport.name(), new ScalarSpec(RelDB.Res.transport.descr())).annotate().done();
    builder.addParameter(RelDB.Res.importing.name(), new BooleanSpec(RelDB.Res.importing.descr()));
  }

  public void defineOptions(PropertyBuilder builder, AppContext aContext)
  {
  }

  public void defineVariables(Appl2Model appModel, AppContext appContext, PhysicsFeature feat)
  {
  }

  protected PhysicsEventBase[] getPropertyEvents(AppContext aContext, PhysicsProp aProp)
  {
    // New handler objects are built on every call, so no handler state is shared between
    // properties.
    return new PhysicsEventBase[] { new ChemkinKineticsHandler(), new ChemkinThermoEvent(), new ChemkinTransportEvent() };
  }

  protected EventHandler[] getEventHandlers(AppContext aContext, PhysicsProp aProp) {
    // Delegating keeps both entry points on the same three handlers, though each call builds fresh
    // instances.
    return getPropertyEvents(aContext, aProp);
  }
}
