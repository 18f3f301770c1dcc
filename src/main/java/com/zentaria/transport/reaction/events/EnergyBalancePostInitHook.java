/*
 * Adds heat-related terms from surface reaction rates to an energy-balance feature after model
 * initialization, then renames that feature with a localized description. register must run before
 * doHook, because doHook reads the event that register stores. After the heat terms are applied,
 * doHook drops its reference to the event.
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.events.ModelEntityListEvent;
import com.zentaria.model.internal.events.PostInitEventHook;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.equations.SurfaceReactionRates;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.methods.FlLocale;

public class EnergyBalancePostInitHook implements PostInitEventHook {

private Physics physics;
private ModelEntityListEvent event;

public EnergyBalancePostInitHook(Physics p) {
	physics = p;
}

public void register(ModelEntityListEvent mele) {
	event = mele;
	// Cached reaction data is cleared before the hook is queued, so the heat terms built in doHook
	// start from fresh lookups.
	ReactionUtil.clearCache();
	((ParameterContainer)event.getObject()).getEventHooks().add(this);
} 

public void doHook() {
	PhysicsFeature f = (PhysicsFeature) event.getObject();
	// Any feature other than the energy balance leaves the hook without effect, and the stored
	// event is kept.
	if (!f.getApplfeatureID().equals(RelDB.Res.energybalance.name())) { return; }
	SurfaceReactionRates rates = new SurfaceReactionRates(physics); 
	rates.applyCpHeat();
	rates.applyQHeat();
	event = null; // release event 
	String who = RelDB.Res.energybalance.descr();
	who = FlLocale.getString(who, true);
	f.name(who);
}

}
