/*
 * Treats a reaction feature's reset parameter as a trigger. With multiphysics events muted, an
 * active reaction has its rate expressions rebuilt, and reset is written back to "0". The earlier
 * mute state is restored afterwards, and nothing happens while the model reports isCreateReset.
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.applapi.event.EventArgs;
import com.zentaria.applapi.event.FeatureEventBase;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.ReactionUtil2;
import com.zentaria.transport.util.RelDB;

public class ResetReactionHandler extends FeatureEventBase {

    public ResetReactionHandler(PhysicsFeature pf) {
        super(RelDB.Res.Reaction.name(), RelDB.Res.reset.name(),
              "ResetReactionEvent");
    }

    @Override protected void handle(EventArgs args) {
        if (args.getPhysics().getModel().isCreateReset())
            return;

        boolean s = false;
        s = args.getApp().muteMultiphysicsEvents();
        try {
            args.getApp().muteMultiphysicsEvents(true);
            final Physics mp = args.getPhysics();
            final PhysicsFeature pf = args.getFeature();

            // Inactive reactions keep their current expressions, but reset is still cleared.
            if (pf.isActive()) {
                ReactionUtil2.updateRateExpressions(mp, pf);
            }
            pf.set(RelDB.Res.reset.name(), "0");
        } finally {
            args.getApp().muteMultiphysicsEvents(s);
        }
    }
}
