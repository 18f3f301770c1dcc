package com.zentaria.transport.reaction;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.model.internal.events.ModelEventManager;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.ScalarSpec;
import com.zentaria.transport.reaction.events.CalcThermoEvent;
import com.zentaria.transport.reaction.events.EnergyBalancePostInitHook;
import com.zentaria.transport.reaction.events.FeedStreamHookRegistrar;
import com.zentaria.transport.reaction.events.FeedStreamRemovedHandler;
import com.zentaria.transport.reaction.events.FeedStreamResetHandler;
import com.zentaria.transport.reaction.events.GeomToUseHandler;
import com.zentaria.transport.reaction.events.MixtureTypeEvent;
import com.zentaria.transport.reaction.events.ReactionActivationHandler;
import com.zentaria.transport.reaction.events.ReactionFeatureSyncHandler;
import com.zentaria.transport.reaction.events.ReactionRemovedHandler;
import com.zentaria.transport.reaction.events.ReactionSequenceHook;
import com.zentaria.transport.reaction.events.ReactionToMphHandler;
import com.zentaria.transport.reaction.events.ReactionToMphHookRegistrar;
import com.zentaria.transport.reaction.events.ReactionToMphRemovedHandler;
import com.zentaria.transport.reaction.events.ReactorTypeEvent;
import com.zentaria.transport.reaction.events.SolventSpeciesHandler;
import com.zentaria.transport.reaction.events.SpeciesRemovedHandler;
import com.zentaria.transport.reaction.events.SpeciesSequenceHook;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.license.LicenseType;

/**
 * The Reaction Engineering interface: the reactor's settings that its species, reactions and feed streams read
 * (reactor type, mixture, thermodynamics, species numbering, the sequence numbers of species and reactions, the
 * CHEMKIN import and the coupling to a space-dependent model), the events of these settings, and the hooks and
 * listeners that keep the features in step when features are added or removed.
 */
public class ReactionEngineeringInterface
  extends com.zentaria.applapi.base.PhysicsInterfaceBase
{
  public ReactionEngineeringInterface(AppContext appEnv)
  {
    super(RelDB.Res.ReactionEngineering, appEnv);
  }

  public int[] getDimensions(AppContext appEnv, int mode)
  {
    return new int[] { appEnv.getSDimMax() };
  }

  public LicenseType[] licenseRequirements()
  {
    return new LicenseType[] { LicenseType.REACTION };
  }

  /** The settings start as a batch reactor of a liquid mixture, no species and no reactions yet. */
  public void postCreateInit(PhysicsFeature feature)
  {
    Physics physics = feature.getApplmode();
    physics.prop(RelDB.Res.reactor.name()).set(RelDB.Res.reactor.name(), RelDB.Res.batch.name());
    physics.prop(RelDB.Res.mixture.name()).set(RelDB.Res.mixture.name(), RelDB.Res.liquid.name());
    physics.prop(RelDB.Res.calcThermo.name()).set(RelDB.Res.calcThermo.name(), "0");
    physics.prop(RelDB.Res.calcTransport.name()).set(RelDB.Res.calcTransport.name(), "0");
    physics.prop(RelDB.Res.specNumbering.name()).set(RelDB.Res.specNumbering.name(), RelDB.Res.off.name());
    physics.prop(RelDB.Res.simprop.name()).set(RelDB.Var.sSequenceNo.name(), "0");
    physics.prop(RelDB.Res.simprop.name()).set(RelDB.Var.rSequenceNo.name(), "0");
    physics.prop(RelDB.Res.simprop.name()).set(RelDB.Var.rsSequenceNo.name(), "0");
    ScalarSpec pressure = new ScalarSpec(RelDB.Var.p.descr());
    pressure.setDefault("1[atm]");
    physics.prop(RelDB.Res.simprop.name()).setSpec(RelDB.Var.p.name(), pressure);
    physics.prop(RelDB.Res.chemkin.name()).set(RelDB.Res.importing.name(), "0");
    physics.prop(RelDB.Res.syncName.name()).set(RelDB.Res.syncName.name(), "");
    physics.prop(RelDB.Res.solventIsSet.name()).set(RelDB.Res.solventIsSet.name(), "0");
  }

  /** The events of the interface's settings. */
  protected EventHandler[] getEventHandlers(AppContext appEnv, PhysicsFeature feature)
  {
    return new EventHandler[] { new CalcThermoEvent(), new MixtureTypeEvent(), new ReactorTypeEvent() };
  }

  /** The hooks run on each feature added to the interface, and the listeners of added, changed and removed features. */
  protected void addEventHooks(ModelEventManager eventManager, AppContext appEnv, PhysicsFeature feature)
  {
    Physics physics = appEnv.getModelApplMode();
    eventManager.addPostInitHook(new SpeciesSequenceHook(physics));
    eventManager.addPostInitHook(new ReactionSequenceHook(physics));
    eventManager.addPostInitHook(new FeedStreamHookRegistrar(physics));
    eventManager.addPostInitHook(new EnergyBalancePostInitHook(physics));
    eventManager.addPostInitHook(new ReactionToMphHookRegistrar(physics));
    eventManager.addListener(new FeedStreamRemovedHandler(physics));
    eventManager.addListener(new FeedStreamResetHandler(physics));
    eventManager.addListener(new GeomToUseHandler(physics));
    eventManager.addListener(new ReactionToMphHandler(physics));
    eventManager.addListener(new ReactionFeatureSyncHandler(physics));
    eventManager.addListener(new ReactionActivationHandler(physics));
    eventManager.addListener(new ReactionRemovedHandler(physics));
    eventManager.addListener(new ReactionToMphRemovedHandler(physics));
    eventManager.addListener(new SolventSpeciesHandler(physics));
    eventManager.addListener(new SpeciesRemovedHandler(physics));
  }
}
