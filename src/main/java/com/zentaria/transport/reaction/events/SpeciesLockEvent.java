/*
 * Responds to the cLockN property of a Species feature by resyncing old reaction values, but only
 * when the feature's sisDef flag is "1".
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.applapi.event.EventArgs;
import com.zentaria.applapi.event.FeatureEventBase;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.ReactionOldValueSync;
import com.zentaria.transport.util.RelDB;

public class SpeciesLockEvent extends FeatureEventBase {

	public SpeciesLockEvent(PhysicsFeature feat) {
		super(feat, RelDB.Var.cLockN.name(), "SpeciesLockedEvent");
	}

	protected void handle(EventArgs e) {
		Physics physics = e.getPhysics();
		// The flag tested is sisDef, not the cLockN value that fired the event. Any value other
		// than "1" does nothing.
		String s = e.getFeature().getString(RelDB.Var.sisDef.name());
		boolean isOn = s.equals("1");
		if (isOn) {
			ReactionOldValueSync.syncOldValues(physics);
		}
	}

}
