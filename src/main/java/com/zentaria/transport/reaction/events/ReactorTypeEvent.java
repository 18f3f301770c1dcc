/*
 * On a change of the reactor property, the only action is to re-sync the stored old values of the
 * physics.
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.applapi.event.EventArgs;
import com.zentaria.applapi.event.PropEventBase;
import com.zentaria.transport.reaction.util.ReactionOldValueSync;
import com.zentaria.transport.util.RelDB;

public class ReactorTypeEvent extends PropEventBase {

public ReactorTypeEvent() {
	super(RelDB.Res.reactor.name(), "ReactorTypeEvent");
}
protected void runEvent(EventArgs e) {
	ReactionOldValueSync.syncOldValues(e.getPhysics());
}

}
