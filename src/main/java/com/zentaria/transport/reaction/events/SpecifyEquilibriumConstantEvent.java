/*
 * When setKeq0 changes, recomputes the equilibrium constant expression and the reverse rate
 * constant kr. Multiphysics events are muted meanwhile, and the earlier mute state is restored
 * afterward.
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.applapi.event.EventArgs;
import com.zentaria.applapi.event.FeatureEventBase;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.ReactionUtil2;
import com.zentaria.transport.reaction.util.ReactionVariableName;
import com.zentaria.transport.util.RelDB;

public class SpecifyEquilibriumConstantEvent extends FeatureEventBase {

public SpecifyEquilibriumConstantEvent(PhysicsFeature f) {
	super(f, RelDB.Var.setKeq0.name(), "SpecifyEquilibriumConstantEvent");
}
protected void handle(EventArgs e) {
	boolean muted = e.getEventManager().muteMultiphysicsEvents();
	try {
		e.getEventManager().muteMultiphysicsEvents(true);
		Physics p = e.getPhysics();
		PhysicsFeature f = e.getFeature();
		String set = f.getString(RelDB.Var.setKeq0.name());
		String K_eq0 = ReactionUtil2.getEquilibriumConstantExpression(p, f);
		// reverse rate constant from the forward one and the equilibrium constant
		if (set.equals("1")) {
			// With setKeq0 "1", kr becomes the qualified kf name divided by the qualified Keq0
			// name. Any other value takes the reverse entry ks[1] from the rate constant
			// expressions.
			ReactionVariableName name = new ReactionVariableName(p, f);
			String q_kf = name.qualifiedName(RelDB.Var.kf);
			String q_Keq = name.qualifiedName(RelDB.Var.Keq0);
			String kr = q_kf + "/" + q_Keq;
			f.set(RelDB.Var.kr.name(), kr);
		} else {
			String[] ks = ReactionUtil2.getRateConstantExpressions(p, f);
			f.set(RelDB.Var.kr.name(), ks[1]);
		}
		// Keq0 is stored in both cases, after kr has been set.
		f.set(RelDB.Var.Keq0.name(), K_eq0);
		
	} finally {
		e.getEventManager().muteMultiphysicsEvents(muted);
	} 
}

}
