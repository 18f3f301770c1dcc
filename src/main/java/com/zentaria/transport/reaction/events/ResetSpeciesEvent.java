/*
 * Handles the reset flag of a species feature. Properties are recomputed only when sisDef is "1",
 * and the flag is set back to "0" in every case that gets past the create-reset check.
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.applapi.event.EventArgs;
import com.zentaria.applapi.event.FeatureEventBase;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.SpeciesPropertyUtil;
import com.zentaria.transport.util.RelDB;

public class ResetSpeciesEvent extends FeatureEventBase {

public ResetSpeciesEvent(PhysicsFeature species) {
	super(RelDB.Res.Species.name(), RelDB.Res.reset.name(), "ResetSpeciesEvent");
}
protected void handle(EventArgs e) {
	if (e.getPhysics().getModel().isCreateReset()) {return;}
	boolean muted = e.getEventManager().muteMultiphysicsEvents();
	try {
		e.getEventManager().muteMultiphysicsEvents(true);
		Physics p = e.getPhysics();
		PhysicsFeature species = e.getFeature();
		try {
			// History recording is disabled for the update and re-enabled in the inner finally,
			// while the outer finally restores the earlier mute state, so both are restored even
			// if the update throws.
			p.getModel().hist().disable();
			if (species.getString(RelDB.Var.sisDef.name()).equals("1")) {
				SpeciesPropertyUtil.updateSpeciesFeature(p, species);
			}
			species.set(RelDB.Res.reset.name(), "0");
		} finally {
			p.getModel().hist().enable();
		}
	} finally {
		e.getEventManager().muteMultiphysicsEvents(muted);
	}
}

}
