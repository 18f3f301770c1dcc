/*
 * When a feed-stream feature is removed, clears every species' feed-stream selection that named
 * that stream's tag, then refreshes the species feature.
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeature;
import com.zentaria.model.internal.events.ModelEntityListEvent;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.util.RelDB;

public class FeedStreamRemovedHandler {

private Physics physics;

public FeedStreamRemovedHandler(Physics p) {
	physics = p;
}

public void onFeedStreamRemoved(ModelEntityListEvent mele) {
	PhysicsFeature f = (PhysicsFeature) mele.getObject();
	AppContext appc = (AppContext) physics.getApp();
	if (!f.getApplfeatureID().equals(RelDB.Res.FeedStream.name())) { return; }
	ReactionUtil.clearCache();
	String stream = f.tag();
	PhysicsFeature[] species = ReactionUtil.findFeatures(physics, RelDB.Res.Species.name());
	for (int i = 0; i < species.length; i++) {
		String sel = species[i].getString(RelDB.Res.feedstreamsel.name());
		// Matching is by exact tag: a species that selects another stream keeps its selection, and
		// a matching one falls back to the no-selection value.
		if (sel.equals(stream)) {
			species[i].set(RelDB.Res.feedstreamsel.name(), RelDB.Res.noselection.name());
		}
	}
	// The refresh runs once after the loop, so the species feature sees all of the reset
	// selections together.
	ApplFeature feature = (ApplFeature) appc.getFeature(RelDB.Res.Species.name());
	feature.refresh(appc);
}

}
