/*
 * When useArrhenius changes, rebuilds the rate constant expressions, always storing the forward
 * one as kf and storing the reverse one as kr only when setKeq0 is "0".
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.applapi.event.EventArgs;
import com.zentaria.applapi.event.FeatureEventBase;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.ReactionUtil2;
import com.zentaria.transport.util.RelDB;

public class UseArrheniusEvent2 extends FeatureEventBase {

public UseArrheniusEvent2(PhysicsFeature f) {
	super(f, RelDB.Var.useArrhenius.name(), "UseArrheniusEvent");
}
protected void handle(EventArgs e) {
	boolean muted = e.getEventManager().muteMultiphysicsEvents();
	try {
		e.getEventManager().muteMultiphysicsEvents(true);
		Physics p = e.getPhysics();
		PhysicsFeature f = e.getFeature();
		String[] ks = ReactionUtil2.getRateConstantExpressions(p, f);
		f.set(RelDB.Var.kf.name(), ks[0]);
		String isSet = f.getString(RelDB.Var.setKeq0.name());
		// For any other setKeq0 value kr is left as it is, so a kr derived from the equilibrium
		// constant is not overwritten.
		if (isSet.equals("0")) {
			f.set(RelDB.Var.kr.name(), ks[1]);
		}
	} finally {
		e.getEventManager().muteMultiphysicsEvents(muted);
	}
}

}
