/*
 * Keeps the ReactionToMph feature's geometry choice current. When a list event fires, it finds the
 * reaction feature through MultiphysicsSync. If that feature is a ReactionToMph feature whose
 * geomToUse no longer names a geometry, the ReactionToMph application feature is refreshed and
 * updated.
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.AppFeature;
import com.zentaria.model.internal.events.ModelEntityListEvent;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.MultiphysicsSync;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.classes.FlStringList;

public class ReactionToMphHandler {

	private Physics physics;

	public ReactionToMphHandler(Physics physics) {
		this.physics = physics;
	}

	public void updateReactionToMph(ModelEntityListEvent evt) {
		// A null result and a feature of another type both end the call without changes.
		PhysicsFeature feat = MultiphysicsSync.findReactionFeature(physics);
		if (feat == null)
			// Don't have a Reaction to Multiphysics feature
			return;
		if (!feat.getApplfeatureID().equals(RelDB.Res.ReactionToMph.name()))
			return;
		String geomToUse = feat.getString(RelDB.Res.geomToUse.name());
		FlStringList geomNames = new FlStringList(MultiphysicsSync
				.getGeometryNames());
		// The test is an exact name match. With geomToUse "geom1" and names geom1 and geom2 it
		// returns early. Once geom1 is gone, it goes on to the refresh.
		if (geomNames.contains(geomToUse))
			// The selected geometry still exists
			return;
		AppContext app = (AppContext) physics.getApp();
		for (String featureName : app.getFeatureNames()) {
			if (featureName.equals(RelDB.Res.ReactionToMph.name())) {
				AppFeature appFeature = (AppFeature) app.getFeature(featureName);
				// refresh runs before update on each matching application feature.
				appFeature.refresh(app);
				appFeature.update(app);
			}
		}
	}

}
