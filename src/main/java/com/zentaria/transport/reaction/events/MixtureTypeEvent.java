/*
 * On a change of the mixture property, recomputes binary diffusivities against the current solvent
 * species, then syncs the stored old values for the physics.
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.applapi.event.EventArgs;
import com.zentaria.applapi.event.PropEventBase;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.ReactionOldValueSync;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.reaction.util.SpeciesPropertyUtil;
import com.zentaria.transport.reaction.util.SpeciesUtil;
import com.zentaria.transport.util.RelDB;

public class MixtureTypeEvent extends PropEventBase  {

public MixtureTypeEvent() {
	super(RelDB.Res.mixture.name(), "MixtureTypeEvent");
}
protected void runEvent(EventArgs e) {
	Physics p = e.getPhysics();
	PhysicsFeature[] species = ReactionUtil.findFeatures(p, RelDB.Res.Species.name());
	// The solvent is looked up again among all species features each time the event runs, rather
	// than being held between runs.
	PhysicsFeature solvent = SpeciesUtil.getSolventFeature(species);
	SpeciesPropertyUtil.updateBinaryDiffusivities(p, solvent);
	ReactionOldValueSync.syncOldValues(e.getPhysics());
}

}
