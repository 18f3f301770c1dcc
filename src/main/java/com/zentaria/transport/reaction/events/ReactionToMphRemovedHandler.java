/*
 * When the reaction-to-multiphysics feature is removed while synchronization is on, deletes the
 * model node and the study it named, then restores the simulation property p from its saved oldp
 * value.
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.model.internal.events.ModelEntityListEvent;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.util.RelDB;

public class ReactionToMphRemovedHandler {

private Physics physics;

public ReactionToMphRemovedHandler(Physics p) {
	this.physics = p;
}

public void onReactionToMphRemoved(ModelEntityListEvent mele) {
	PhysicsFeature f = (PhysicsFeature) mele.getObject();
	if (f == null) { return; }
	if (!f.getApplfeatureID().equals(RelDB.Res.ReactionToMph.name())) { return; }
	// The cache is cleared for every removal of this feature type, before the synchronize check
	// can return early.
	ReactionUtil.clearCache();
	boolean isSync = f.getString(RelDB.Res.synchronize.name()).equals("1");
	if (!isSync) { return; }
	String modelName = f.getString(RelDB.Res.model.name());
	String studyName = f.getString(RelDB.Res.studyname.name());
	physics.getModel().modelNode().remove(modelName);
	physics.getModel().study().remove(studyName);
	String oldp = physics.prop(RelDB.Res.simprop.name()).getString(RelDB.Var.oldp.name());
	// The restore happens only after both the model node and the study are removed.
	physics.prop(RelDB.Res.simprop.name()).set(RelDB.Var.p.name(), oldp);
}

}
