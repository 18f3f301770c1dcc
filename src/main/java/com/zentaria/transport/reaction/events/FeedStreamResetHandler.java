/*
 * Handles events on FeedStream features, and ignores every other feature type. Every Species
 * feature whose feedstreamsel holds that feed stream's tag is set back to noselection. The Species
 * application feature is then refreshed so the cleared choices are picked up.
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.AppFeature;
import com.zentaria.model.internal.events.ModelEntityEvent;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.util.RelDB;

public class FeedStreamResetHandler {

	private Physics physics;

	public FeedStreamResetHandler(Physics physics) {
		this.physics = physics;
	}

	public void resetFeedStreamSelections(ModelEntityEvent evt) {
		// Both casts run before the FeedStream check, so an event object that is not a
		// PhysicsFeature throws ClassCastException here.
		PhysicsFeature feat = (PhysicsFeature) evt.getObject();
		AppContext app = (AppContext) physics.getApp();
		if (!feat.getApplfeatureID().equals(RelDB.Res.FeedStream.name())) {
			return;
		}
		String fsTag = feat.tag();
		PhysicsFeature[] specFeats = ReactionUtil.findFeatures(physics,
				RelDB.Res.Species.name());
		// The match is an exact tag comparison. With tags fs1 and fs2, handling fs1 resets a
		// species set to fs1 and leaves one set to fs2.
		for (int i = 0; i < specFeats.length; i++)
			if (specFeats[i].getString(RelDB.Res.feedstreamsel.name()).equals(
					fsTag))
				specFeats[i].set(RelDB.Res.feedstreamsel.name(),
						RelDB.Res.noselection.name());
		// Each feature name equal to Species is refreshed. This runs even when no species was
		// changed.
		for (String featureName : app.getFeatureNames()) {
			if (featureName.equals(RelDB.Res.Species.name())) {
				AppFeature appFeature = (AppFeature) app.getFeature(featureName);
				appFeature.refresh(app);
			}
		}
	}

}
