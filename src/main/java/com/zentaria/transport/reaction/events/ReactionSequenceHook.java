/*
 * Assigns a sequence number to a newly added reaction feature once initialization completes.
 * register stores the list event, clears ReactionUtil's cache and adds this hook to the
 * container's post-init hooks. doHook later reads that stored event, so register must run first.
 * For Reaction, ElectronImpactReaction and SurfaceReaction features, doHook increments a counter
 * kept in simprop, writes it to the feature, deactivates the feature and saves the counter back.
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.events.ModelEntityListEvent;
import com.zentaria.model.internal.events.PostInitEventHook;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.methods.ArrayUtil;

public class ReactionSequenceHook implements PostInitEventHook {

	private Physics physics;
	/**
	 * Set by register and cleared once doHook finishes its update. doHook reads it without a null
	 * check.
	 */
	private ModelEntityListEvent listEvent;

	public ReactionSequenceHook(Physics physics) {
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

		boolean isValidFeature = false;
		if (feat.getApplfeatureID().equals(RelDB.Res.Reaction.name()))
			isValidFeature = true;
		else if (feat.getApplfeatureID().equals(RelDB.Res.ElectronImpactReaction.name()))
			isValidFeature = true;		
		else if (feat.getApplfeatureID().equals(RelDB.Res.SurfaceReaction.name()))
			isValidFeature = true;
		if (!isValidFeature)
			return;
		boolean origValue = physics.getApp().muteMultiphysicsEvents();

		try {
			physics.getApp().muteMultiphysicsEvents(true);
			RelDB.Var rSeqVar = RelDB.Var.rSequenceNo;
			// Surface reactions keep their own rsSequenceNo counter. The other two types share
			// rSequenceNo.
			if (feat.getApplfeatureID().equals(RelDB.Res.SurfaceReaction.name()))
				rSeqVar = RelDB.Var.rsSequenceNo;
			// For example, a counter of "4" parses to 4, and both the feature and the counter
			// become "5". A non-numeric counter throws NumberFormatException before anything is
			// written.
			int seqNum = Integer.parseInt(physics.prop(RelDB.Res.simprop.name()).getString(rSeqVar.name()));
			String s = ArrayUtil.intToString(seqNum + 1);

			// The feature's own number always goes into rSequenceNo, even when the counter read
			// was rsSequenceNo.
			feat.set(RelDB.Var.rSequenceNo.name(), s);
			// The new reaction starts inactive. ReactionActivationHandler applies its checks when
			// the reaction is later switched on.
			feat.active(false);

			physics.prop(RelDB.Res.simprop.name()).set(rSeqVar.name(), s);
			listEvent = null;
		} finally {
			physics.getApp().muteMultiphysicsEvents(origValue);
		}

	}

}
