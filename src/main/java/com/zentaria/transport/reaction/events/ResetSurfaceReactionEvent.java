/*
 * Handles the reset property of a SurfaceReaction feature. Outside a model create/reset, it
 * rebuilds the surface expressions of an active feature and then sets reset back to "0".
 * Multiphysics events are muted meanwhile, and the earlier mute state is restored.
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.applapi.event.EventArgs;
import com.zentaria.applapi.event.FeatureEventBase;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.ReactionUtil2;
import com.zentaria.transport.util.RelDB;

public class ResetSurfaceReactionEvent extends FeatureEventBase {

	public ResetSurfaceReactionEvent(PhysicsFeature feat) {
		super(RelDB.Res.SurfaceReaction.name(), RelDB.Res.reset.name(),
				"ResetSurfaceReactionEvent");
	}

	protected void handle(EventArgs e) {
		// During create/reset the flag is left as it is, and the mute state is never touched.
		if (e.getPhysics().getModel().isCreateReset())
			return;
		boolean origValue = e.getApp().muteMultiphysicsEvents();
		try {
			e.getApp().muteMultiphysicsEvents(true);
			Physics physics = e.getPhysics();
			PhysicsFeature feat = e.getFeature();
			if (feat.isActive())
				ReactionUtil2.updateSurfaceExpressions(physics, feat);
			// The reset is cleared for inactive features too, so the flag returns to "0" whether
			// or not expressions were rebuilt.
			feat.set(RelDB.Res.reset.name(), "0");
		} finally {
			e.getApp().muteMultiphysicsEvents(origValue);
		}
	}

}
