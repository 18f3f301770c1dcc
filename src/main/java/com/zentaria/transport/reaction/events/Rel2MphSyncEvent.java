/*
 * Responds to changes of the synchronize setting on the reaction-to-multiphysics feature by
 * passing the event arguments straight to MultiphysicsSync.synchronizeBalances.
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.applapi.event.EventArgs;
import com.zentaria.applapi.event.FeatureEventBase;
import com.zentaria.transport.reaction.util.MultiphysicsSync;
import com.zentaria.transport.util.RelDB;

public class Rel2MphSyncEvent extends FeatureEventBase {

public Rel2MphSyncEvent() {
	super(RelDB.Res.ReactionToMph.name(), RelDB.Res.synchronize.name(), "Rel2MphSyncEvent");
}
protected void handle(EventArgs e) {
	MultiphysicsSync.synchronizeBalances(e);
}


}
