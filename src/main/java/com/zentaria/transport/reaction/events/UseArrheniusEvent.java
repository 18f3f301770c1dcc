/*
 * Rebuilds a reaction's rate expression when its useArrhenius property changes.
 * ReactionUtil2.getArrheniusExpression produces the expression, which goes into gammaf, or into
 * ksf in the Reaction Engineering interface. Multiphysics events are muted meanwhile, and the
 * prior state is restored.
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.applapi.event.EventArgs;
import com.zentaria.applapi.event.FeatureEventBase;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.ReactionUtil2;
import com.zentaria.transport.util.RelDB;

public class UseArrheniusEvent extends FeatureEventBase {

	public UseArrheniusEvent(PhysicsFeature feat) {
		super(feat, RelDB.Var.useArrhenius.name(), "UseArrheniusEvent");
	}

	protected void handle(EventArgs e) {
		boolean origValue = e.getApp().muteMultiphysicsEvents();
		try {
			e.getApp().muteMultiphysicsEvents(true);
			Physics physics = e.getPhysics();
			PhysicsFeature feat = e.getFeature();
			String newExpr = ReactionUtil2.getArrheniusExpression(physics,
					feat);
			// The expression is built the same way in both branches; only the target variable
			// depends on the interface ID.
			if (!e.getPhysics().getApplmodeID().equals(RelDB.Res.ReactionEngineering.name())){
				feat.set(RelDB.Var.gammaf.name(), newExpr);
			}
			else{
				feat.set(RelDB.Var.ksf.name(), newExpr);
			}
		} finally {
			e.getApp().muteMultiphysicsEvents(origValue);
		}
	}

}
