/*
 * Handles a change of a reaction's type with multiphysics events muted, restoring the previous
 * mute state afterwards. The arrow in the formula is swapped to match the new type. When a
 * coupling feature exists and the type changes to or from equilibrium, the coupling's mass balance
 * is moved to diluted species where needed, and the reaction coupling features are refreshed.
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.event.EventArgs;
import com.zentaria.applapi.event.FeatureEventBase;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.MultiphysicsSync;
import com.zentaria.transport.reaction.util.ReactionUtil2;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.methods.ArrayUtil;

public class ReactionTypeEventHandler extends FeatureEventBase {

    public ReactionTypeEventHandler(PhysicsFeature pf) {
        super(pf, RelDB.Var.rType.name(), "ReactionTypeEvent");
    }

    @Override
    protected void handle(EventArgs args) {

        boolean s = args.getApp().muteMultiphysicsEvents();
        try {
            // Temporarily mute all multiphysics events.
            args.getApp().muteMultiphysicsEvents(true);

            PhysicsFeature pf = args.getFeature();

            String oldType = args.getOldValue().get();
            String newType = args.getNewValue().get();
            String formula = pf.getString(RelDB.Res.formula.name());
            String oldArrow = ReactionUtil2.typeToArrow(oldType);
            String newArrow = ReactionUtil2.typeToArrow(newType);
            // String.replace changes every occurrence of the old arrow text. The formula is set
            // again only when the text actually changed, so a formula without the old arrow is
            // left as it is.
            String newFormula = formula.replace(oldArrow, newArrow);
            if (!newFormula.equals(formula))
                pf.set(RelDB.Res.formula.name(), newFormula);

            // Check for mass balance change
            Physics mphReaction = pf.getApplmode();
            AppContext appContext = (AppContext) mphReaction.getApp();
            PhysicsFeature reactionToMph = MultiphysicsSync.findReactionFeature(mphReaction);
            // A null lookup means there is no coupling feature, and the equilibrium branch below
            // is skipped.
            boolean hasMultiphysics = reactionToMph != null;

            // When the type changes to or from equilibrium, update the
            // ReactionToMph feature. For an equilibrium reaction the mass
            // balance is switched to diluted species.
            if (hasMultiphysics
                    && (oldType.equals(RelDB.Res.equil.name()) || newType
                            .equals(RelDB.Res.equil.name()))) {
                // Only a change into equilibrium alters the mass balance; a change out of
                // equilibrium just refreshes the coupling features.
                if (newType.equals(RelDB.Res.equil.name())) {
                    String massBalance = reactionToMph.getString(RelDB.Res.massbalance.name());
                    if (!massBalance.equals(RelDB.Res.DilutedSpecies.name())) {
                        // If the setting is one of these four names, it is switched to
                        // DilutedSpecies without a lookup.
                        if (ArrayUtil.contains(new String[] {
                                RelDB.Res.ConcentratedSpecies.name(),
                                RelDB.Res.NernstPlanck.name(),
                                RelDB.Res.SoluteTransport.name(),
                                RelDB.Res.PorousMedia.name() }, massBalance))
                            reactionToMph.set(RelDB.Res.massbalance.name(),
                                    RelDB.Res.DilutedSpecies.name());
                        else {
                            // Otherwise the setting is taken as a physics tag. The interface it
                            // names is looked up, and the setting is switched unless that
                            // interface's ID is already DilutedSpecies.
                            String appName = mphReaction.getModel().physics(massBalance).getApplmodeID();
                            if (!appName.equals(RelDB.Res.DilutedSpecies.name()))
                                reactionToMph.set(RelDB.Res.massbalance.name(),
                                        RelDB.Res.DilutedSpecies.name());
                        }
                    }
                }
                // The refresh runs for either direction of an equilibrium change, after any
                // mass-balance edit.
                MultiphysicsSync.refreshReactionFeatures(appContext);
            }
        } finally {
            args.getApp().muteMultiphysicsEvents(s);
        }

    }
}
