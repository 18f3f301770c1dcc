/*
 * Handles Species features being switched on or off. While the app has a solventIsSet property, it
 * allows at most one active solvent. Activating a second solvent switches it back off and throws;
 * otherwise solventIsSet becomes "1". Deactivating a solvent with no other one found sets it to
 * "0". Any deactivated species also deactivates the reactions that depend on it. Old values are
 * then resynced, all with multiphysics events muted.
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.model.internal.events.ModelEntityEvent;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.ReactionOldValueSync;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.reaction.util.ReactionUtil2;
import com.zentaria.transport.reaction.util.SpeciesUtil;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.exceptions.FlException;

public class SolventSpeciesHandler {

	private Physics physics;

	public SolventSpeciesHandler(Physics physics) {
		this.physics = physics;
	}

	public void onSpeciesChanged(ModelEntityEvent evt) {
		// Muting begins before the feature-type check, so even ignored features go through the
		// save and restore.
		boolean origValue = physics.getApp().muteMultiphysicsEvents();
		try {
			physics.getApp().muteMultiphysicsEvents(true);
			PhysicsFeature feat = (PhysicsFeature) evt.getObject();
			if (!feat.getApplfeatureID().equals(RelDB.Res.Species.name()))
				return;

			boolean isActive = feat.isActive();

			Physics applmode = feat.getApplmode();
			// Without a solventIsSet property the solvent rules are skipped, but
			// dependent-reaction handling and the resync still run.
			if (applmode.getApp().getProp(RelDB.Res.solventIsSet.name()) != null) {

				PhysicsFeature[] specFeats = ReactionUtil.findFeatures(applmode,
						RelDB.Res.Species.name());
				if (isActive
						&& feat.getString(RelDB.Var.sType.name()).equals(
								RelDB.Res.solvent.name())) {
					// Check if another species has been activated as solvent
					PhysicsFeature otherFeat = SpeciesUtil
							.getOtherSolventFeature(specFeats, feat);
					if (otherFeat != null) {
						// The rejected species is switched back off before throwing. The message
						// carries the other solvent's tag after the '#'.
						feat.active(false);
						throw new FlException(
								"Only_one_active_solvent_species_is_allowed_The_current_active_solvent_species_is_x#"
										+ otherFeat.getTag());
					}
					applmode.prop(RelDB.Res.solventIsSet.name()).set(
							RelDB.Res.solventIsSet.name(), "1");
				}

				// If getOtherSolventFeature still returns a feature, the flag is left at its
				// current value.
				if (!isActive
						&& feat.getString(RelDB.Var.sType.name()).equals(
								RelDB.Res.solvent.name())
						&& SpeciesUtil.getOtherSolventFeature(specFeats, feat) == null){
					// No other active solvent species exist
					applmode.prop(RelDB.Res.solventIsSet.name()).set(
							RelDB.Res.solventIsSet.name(), "0");
				}
			}
			// This applies to any deactivated species, solvent or not.
			if (!isActive)
				ReactionUtil2.deactivateDependentReactions(physics, feat);
			ReactionOldValueSync.syncOldValues(physics);
		} finally {
			physics.getApp().muteMultiphysicsEvents(origValue);
		}
	}

}
