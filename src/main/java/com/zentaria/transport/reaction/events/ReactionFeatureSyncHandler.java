/*
 * Reacts to entity-list changes by bringing the reaction's ReactionToMph coupling feature back in
 * line with the model. When such a feature is found, the app feature with that name has its
 * options and then its values refreshed. Each of the mass, energy and momentum balance settings is
 * then checked against the values its spec allows. An invalid setting is reset to the spec's first
 * default, and synchronize is turned off.
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.applapi.AppFeature;
import com.zentaria.applapi.AppContext;
import com.zentaria.model.internal.events.ModelEntityListEvent;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.MultiphysicsSync;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.methods.ArrayUtil;

// Keeps the ReactionToMph feature in sync when the entity list changes.
public class ReactionFeatureSyncHandler {

    private Physics physics;

    public ReactionFeatureSyncHandler(Physics mphReaction) {
        this.physics = mphReaction;
    }

    public void onEntityListChanged(ModelEntityListEvent e) {
        // Returns quietly when no reaction coupling feature exists, or when the one found is not a
        // ReactionToMph feature.
        PhysicsFeature reactionToMph = MultiphysicsSync
              .findReactionFeature(physics);
        if (reactionToMph == null)
            return;

        if (!reactionToMph.getApplfeatureID().equals(
              RelDB.Res.ReactionToMph.name()))
            return;
        AppContext app = (AppContext) physics.getApp();

        // If ReactionToMph exists, make sure its dynamic options
        // are up to date.
        for (String feature : app.getFeatureNames()) {
            // Only an app feature whose name exactly equals ReactionToMph is refreshed.
            if (feature.equals(RelDB.Res.ReactionToMph.name())) {
                AppFeature mphFeature = app.getFeature(feature);
                mphFeature.refreshOptions(app);
                mphFeature.refreshValues(app);
            }
        }

        // Reset each balance setting to its default if its value
        // is no longer valid.
        String massBalanceValue = reactionToMph.getString(
              RelDB.Res.massbalance.name());
        // If the stored value is not among the spec's valid values, it is replaced by
        // getDefault()[0][0], the first entry of the first default row. An example is an interface
        // name that is no longer listed.
        if (!ArrayUtil.contains(reactionToMph.getSpec(
              RelDB.Res.massbalance.name()).getValidValues(reactionToMph),
              massBalanceValue)) {
            String defVal = reactionToMph.getSpec(RelDB.Res.massbalance.name())
                  .getDefault()[0][0];
            reactionToMph.set(RelDB.Res.massbalance.name(), defVal);
            // synchronize is set to 0 whenever any balance is reset. The three checks are
            // independent, so several resets write the same value more than once.
            reactionToMph.set(RelDB.Res.synchronize.name(), "0");
        }

        String energyBalanceValue = reactionToMph.getString(
              RelDB.Res.energybalance.name());
        if (!ArrayUtil.contains(reactionToMph.getSpec(
              RelDB.Res.energybalance.name()).getValidValues(reactionToMph),
              energyBalanceValue)) {
            String defVal = reactionToMph.getSpec(RelDB.Res.energybalance.name())
                  .getDefault()[0][0];
            reactionToMph.set(RelDB.Res.energybalance.name(), defVal);
            reactionToMph.set(RelDB.Res.synchronize.name(), "0");
        }

        String momentumBalanceValue = reactionToMph.getString(
              RelDB.Res.momentumbalance.name());
        if (!ArrayUtil.contains(reactionToMph.getSpec(
              RelDB.Res.momentumbalance.name()).getValidValues(reactionToMph),
              momentumBalanceValue)) {
            String defVal = reactionToMph.getSpec(
                  RelDB.Res.momentumbalance.name())
                  .getDefault()[0][0];
            reactionToMph.set(RelDB.Res.momentumbalance.name(), defVal);
            reactionToMph.set(RelDB.Res.synchronize.name(), "0");
        }
    }
}
