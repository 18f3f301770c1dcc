package com.zentaria.transport.reaction.events;

import com.zentaria.applapi.event.EventArgs;
import com.zentaria.applapi.event.FeatureEventBase;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.FeedStreamUtil;
import com.zentaria.transport.reaction.util.ReactionVariableName;
import com.zentaria.transport.reaction.util.SpeciesPropertyUtil;
import com.zentaria.transport.util.RelDB;

/**
 * Runs when feedstreamsel changes on a feed feature. It points vf at the selected stream's
 * variable, rebuilds hf for that stream, then updates the summed vf.
 */
public class FeedStreamSelectionHandler extends FeatureEventBase {

    public FeedStreamSelectionHandler(PhysicsFeature feature) {
        super(feature, RelDB.Res.feedstreamsel.name(),
              "FeedStreamSelectionEvent");
    }

    @Override protected void handle(EventArgs args) {
        Physics mphReaction = args.getPhysics();
        PhysicsFeature feedFeature = args.getFeature();

        // Tag or node name of the selected feed stream
        String feedCompName = feedFeature.getString(RelDB.Res.feedstreamsel.name());

        // Qualified name of the vf variable of the selected feed stream
        String qualifiedVFName = 
            new ReactionVariableName(mphReaction, feedCompName).
                qualifiedName(RelDB.Var.vf);

        // vf and hf are both written before updateSumVf runs, so the sum is updated after this
        // feature already holds the new qualified name.
        feedFeature.set(RelDB.Var.vf.name(), qualifiedVFName);
        // hf is taken at the temperature Tf of the selected feed stream
        feedFeature.set(RelDB.Var.hf.name(), SpeciesPropertyUtil.getInternalEnergyExpression(mphReaction, feedFeature));
        FeedStreamUtil.updateSumVf(mphReaction);
    }
}
