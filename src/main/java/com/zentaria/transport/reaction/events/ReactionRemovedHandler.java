/*
 * When a reaction, electron-impact reaction or surface reaction feature is removed, clears the
 * reaction cache, drops species that are no longer used, recomputes stoichiometry and syncs old
 * values. Removals of any other feature type are ignored.
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.model.internal.events.ModelEntityListEvent;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.ReactionOldValueSync;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.reaction.util.ReactionUtil2;
import com.zentaria.transport.reaction.util.SpeciesUtil;
import com.zentaria.transport.util.RelDB;

public class ReactionRemovedHandler {

private Physics p;

public ReactionRemovedHandler(Physics p) {
	this.p = p;
}

public void onReactionRemoved(ModelEntityListEvent mele) {
	PhysicsFeature f = (PhysicsFeature) mele.getObject();
	if (f.getApplfeatureID().equals(RelDB.Res.Reaction.name()) 
			|| f.getApplfeatureID().equals(RelDB.Res.ElectronImpactReaction.name())
			|| f.getApplfeatureID().equals(RelDB.Res.SurfaceReaction.name()) ) {
		ReactionUtil.clearCache();
		// Unused species are removed before stoichiometry is recomputed, so the update sees the
		// reduced species set.
		SpeciesUtil.removeUnusedSpecies(p, f);
		ReactionUtil2.updateStoichiometry(p);
		ReactionOldValueSync.syncOldValues(p);
	}
}

}
