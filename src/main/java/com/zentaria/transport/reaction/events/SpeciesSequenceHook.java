/*
 * Completes the setup of a newly added Species feature after initialization. register stores the
 * list event, clears ReactionUtil's cache and queues this hook. doHook clears SpeciesUtil's cache
 * and advances the sSequenceNo counter in simprop, giving the new number to the feature. It sets
 * sInd to the last species index and updates stoichiometry unless a Chemkin import is running.
 * Outside Reaction Engineering, it also selects all domains.
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.events.ModelEntityListEvent;
import com.zentaria.model.internal.events.PostInitEventHook;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.reaction.util.ReactionUtil2;
import com.zentaria.transport.reaction.util.SpeciesUtil;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.methods.ArrayUtil;

public class SpeciesSequenceHook implements PostInitEventHook {

	private Physics physics;
	private ModelEntityListEvent listEvent;

	public SpeciesSequenceHook(Physics physics) {
		this.physics = physics;
	}

	public void register(ModelEntityListEvent listEvent) {
		this.listEvent = listEvent;
		ReactionUtil.clearCache();
		ParameterContainer params = (ParameterContainer) listEvent.getObject();
		params.getEventHooks().add(this);
	}

	public void doHook() {
		PhysicsFeature feat = (PhysicsFeature) listEvent.getObject();
		if (!feat.getApplfeatureID().equals(RelDB.Res.Species.name())) {
			return;
		}
		
		// The cache is cleared before the getSpeciesIndices lookup below.
		SpeciesUtil.clearCache();
		
		boolean origValue = physics.getApp().muteMultiphysicsEvents();
		try {
			physics.getApp().muteMultiphysicsEvents(true);
			// For example, a counter of "2" gives "3" on both the feature and simprop. A
			// non-numeric counter throws before any write.
			int seqNum = Integer.parseInt(physics.prop(RelDB.Res.simprop.name())
					.getString(RelDB.Var.sSequenceNo.name()));
			String s = ArrayUtil.intToString(seqNum + 1);
			feat.set(RelDB.Var.sSequenceNo.name(), s);

			// Set sInd to the last species index
			int[] indices = SpeciesUtil.getSpeciesIndices(physics);
			// The index is zero-based, so with 3 indices the new species gets "2". An empty index
			// array would write "-1".
			feat.set(RelDB.Var.sInd.name(), ArrayUtil.intToString(indices.length - 1));

			physics.prop(RelDB.Res.simprop.name()).set(
					RelDB.Var.sSequenceNo.name(), s);

			// If we are not in the middle of import, then update the
			// stoichiometry.
			if (!physics.prop(RelDB.Res.chemkin.name()).getString(
					RelDB.Res.importing.name()).equals("1"))
				ReactionUtil2.updateStoichiometry(physics);

			// Select all domains for the added species,
			// unless this is a Reaction Engineering interface
			if (!physics.getApplmodeID().equals(
					RelDB.Res.ReactionEngineering.name()))
				feat.selection().all();

		} finally {
			physics.getApp().muteMultiphysicsEvents(origValue);
		}
		// The event is cleared only when the try finishes without an exception, and not on the
		// early return above.
		listEvent = null;
	}

}
