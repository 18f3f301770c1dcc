/*
 * Treats the refresh parameter of a ReactionToMph feature as a one-shot trigger: any new value
 * other than "0" synchronizes the balances and then resets the parameter to "0".
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.applapi.event.EventArgs;
import com.zentaria.applapi.event.FeatureEventBase;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.MultiphysicsSync;
import com.zentaria.transport.util.RelDB;

public class Rel2MphRefreshHandler extends FeatureEventBase {
    
    public Rel2MphRefreshHandler() {
        super(RelDB.Res.ReactionToMph.name(), RelDB.Res.refresh.name(),
              "Rel2MphRefreshEvent");
    }

    @Override protected void handle(EventArgs args) {
        PhysicsFeature rf = args.getFeature();
        String s = args.getNewValue().getString();
        if (s.equals("0")) return;

        MultiphysicsSync.synchronizeBalances(args);
        // The reset comes after synchronizing, so an exception from the sync leaves the trigger
        // value set.
        rf.set(RelDB.Res.refresh.name(), "0");
    }
}
