/*
 * Responds to a reaction feature being switched on or off, with multiphysics events muted
 * throughout. It does nothing during a Chemkin import or a model create/reset, and nothing for
 * features other than Reaction, SurfaceReaction and ElectronImpactReaction. Activation checks
 * rIsValid and the formula before activating the reaction's species. Deactivation removes species
 * that are no longer used. Old values are resynced at the end.
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.model.internal.events.ModelEntityEvent;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.ReactionOldValueSync;
import com.zentaria.transport.reaction.util.SpeciesUtil;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.exceptions.FlException;

public class ReactionActivationHandler {

	private Physics physics;

	public ReactionActivationHandler(Physics physics) {
		this.physics = physics;
	}

	public void onReactionChanged(ModelEntityEvent evt) {
		
		//if we are in the middle of import, then don't do anything
		if (physics.prop(RelDB.Res.chemkin.name()).getString(RelDB.Res.importing.name()).equals("1"))
			return;
		//Or if we are in the middle of createReset, don't do anything
		if (physics.getModel().isCreateReset())
			return;
		
		PhysicsFeature feat = (PhysicsFeature) evt.getObject();

		// The three accepted feature types are checked in a chain, and any other type leaves the
		// flag false.
		boolean isValidFeature = false;
		if (feat.getApplfeatureID().equals(RelDB.Res.Reaction.name()))
			isValidFeature = true;
		else if (feat.getApplfeatureID().equals(
				RelDB.Res.SurfaceReaction.name()))
			isValidFeature = true;
		else if (feat.getApplfeatureID().equals(
				RelDB.Res.ElectronImpactReaction.name()))
			isValidFeature = true;
		if (!isValidFeature)
			return;
		// The current mute state is saved so that finally restores it rather than forcing false.
		// This keeps an outer caller's mute intact when calls nest.
		boolean origValue = physics.getApp().muteMultiphysicsEvents();
		try {
			physics.getApp().muteMultiphysicsEvents(true);
			boolean isActive = feat.isActive();
			if (isActive) {
				if (feat.getString(RelDB.Var.rIsValid.name()).equals("0")) {
					// The feature is switched back off before throwing, so a reaction flagged
					// invalid never stays active.
					feat.active(false);
					throw new FlException(
							"Cannot_activate_an_improperly_defined_reaction._Enter_a_valid_reaction_in_the_formula_edit_field");
				}
				// An empty formula returns early, which skips both activateSpecies and
				// syncOldValues. finally still restores the mute state.
				if (feat.getString(RelDB.Res.formula.name()).equals(""))
					// User has not yet entered a formula. Therefore, just
					// return.
					return;

				SpeciesUtil.activateSpecies(physics, feat);
			} else
				SpeciesUtil.deactivateUnusedSpecies(physics, feat);
			// Runs after either activation or deactivation. It does not run after the exception or
			// the empty-formula return.
			ReactionOldValueSync.syncOldValues(physics);
		} finally {
			physics.getApp().muteMultiphysicsEvents(origValue);
		}
	}

}
