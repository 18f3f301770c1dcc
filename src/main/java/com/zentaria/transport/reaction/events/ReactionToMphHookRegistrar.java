/*
 * Defers a refresh of the ReactionToMph app feature until a newly listed entity has finished
 * initializing. register keeps the entity-list event, clears the ReactionUtil cache and adds this
 * object as a post-init hook on the entity. doHook then acts only when that entity is a
 * ReactionToMph feature: it refreshes the app feature's options, then its values, and clears the
 * stored event.
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.AppFeature;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.events.ModelEntityListEvent;
import com.zentaria.model.internal.events.PostInitEventHook;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.util.RelDB;

public class ReactionToMphHookRegistrar implements PostInitEventHook {

    private Physics physics;
    private ModelEntityListEvent event;

    public ReactionToMphHookRegistrar(Physics mphReaction) {
        this.physics = mphReaction;
    }

    public void register(ModelEntityListEvent e) {
        this.event = e;

        ReactionUtil.clearCache();

        // Run this hook after the changed object has been initialized.
        ((ParameterContainer) event.getObject()).getEventHooks().add(this);
    }

    public void doHook() {
        // register must have run first, because the entity is read from the stored event. For
        // other feature types the event stays stored.
        PhysicsFeature pf = (PhysicsFeature) event.getObject();
        if (!pf.getApplfeatureID().equals(
              RelDB.Res.ReactionToMph.name()))
            return;
        AppContext app = (AppContext) physics.getApp();

        // Update the multiphysics feature's options.
        AppFeature mphFeature = app.getFeature(RelDB.Res.ReactionToMph.name());
        mphFeature.refreshOptions(app);
        mphFeature.refreshValues(app);

        // Clear the stored event.
        event = null;
    }

}
