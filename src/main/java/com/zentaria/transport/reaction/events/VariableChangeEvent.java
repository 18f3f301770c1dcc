/*
 * Generic handler for a feature property named by a VariableDataBase entry. On every change it
 * resyncs old values. When MultiphysicsSync reports the physics as synchronized, it also updates
 * the species components named by the feature's specName, all with multiphysics events muted.
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.applapi.event.EventArgs;
import com.zentaria.applapi.event.FeatureEventBase;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.MultiphysicsSync;
import com.zentaria.transport.reaction.util.ReactionOldValueSync;
import com.zentaria.transport.util.RelDB;

public class VariableChangeEvent extends FeatureEventBase {

	public VariableChangeEvent(PhysicsFeature feat, VariableDataBase var) {
		// The event name is the variable name plus "Event", so a variable named x gives "xEvent".
		super(feat, var.name(), var.name() + "Event");
	}

	protected void handle(EventArgs e) {
		Physics physics = e.getPhysics();
		boolean origValue = e.getApp().muteMultiphysicsEvents();
		try {
			e.getApp().muteMultiphysicsEvents(true);
			PhysicsFeature feat = e.getFeature();
			String s = e.getValue().getString();
			// Only the exact string "1" counts as on.
			boolean isOn = s.equals("1");
			ReactionOldValueSync.syncOldValues(physics);
			if (MultiphysicsSync.isSynchronized(physics)) {
				// The flag passed is the inverse of isOn: a value of "1" passes false, and
				// anything else passes true.
				if (isOn)
					MultiphysicsSync.updateSpeciesComponents(physics, 
							feat.getString(RelDB.Var.specName.name()), false);
				else
					MultiphysicsSync.updateSpeciesComponents(physics, 
							feat.getString(RelDB.Var.specName.name()), true);			
			}
		} finally {
			e.getApp().muteMultiphysicsEvents(origValue);
		}
	}

}
