/*
 * When the solvent lock variable cLockS of the given feature changes, the only action is to
 * re-sync the stored old values for the physics.
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.applapi.event.EventArgs;
import com.zentaria.applapi.event.FeatureEventBase;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.ReactionOldValueSync;
import com.zentaria.transport.util.RelDB;

public class SolventSpeciesLockedEvent extends FeatureEventBase {

public SolventSpeciesLockedEvent(PhysicsFeature f) {
	super(f, RelDB.Var.cLockS.name(), "SolventSpeciesLockedEvent");
}
protected void handle(EventArgs e) {
	Physics p = e.getPhysics();
	ReactionOldValueSync.syncOldValues(p);
}



}
