/*
 * Recomputes the equilibrium-constant expression for reaction features when this property event
 * fires. runEvent collects the Reaction and ElectronImpactReaction features, asks ReactionUtil2
 * for each one's expression and writes it to that feature's Keq0 variable.
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.applapi.event.EventArgs;
import com.zentaria.applapi.event.PropEventBase;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.reaction.util.ReactionUtil2;
import com.zentaria.transport.util.RelDB;

public class CalcThermoEvent extends PropEventBase {

	public CalcThermoEvent() {
		super(RelDB.Res.calcThermo.name(), "CalcThermoEvent");
	}

	protected void runEvent(EventArgs e) {
		Physics physics = e.getPhysics();
		PhysicsFeature[] reacFeats = ReactionUtil.findFeatures(physics,
				RelDB.Res.Reaction.name(),
				RelDB.Res.ElectronImpactReaction.name());
		// An empty result from findFeatures skips the loop, so nothing is written and no error is
		// raised.
		for (int i=0; i<reacFeats.length; i++){
			String val = ReactionUtil2.getEquilibriumConstantExpression(physics, reacFeats[i]);
			reacFeats[i].set(RelDB.Var.Keq0.name(), val);
		}
	}

}
