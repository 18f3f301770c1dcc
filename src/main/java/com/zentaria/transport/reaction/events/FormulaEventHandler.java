/*
 * Rebuilds a reaction feature after its formula text changes, with multiphysics events muted and
 * their earlier mute state restored at the end. The formula is split into four species lists.
 * Outside a Chemkin import, missing species are created, stoichiometry is updated, and the
 * enthalpy, entropy, heat, rate and equilibrium expressions are regenerated; the feature is then
 * marked valid, activated and renamed. During an import, the third-body species is stripped and
 * the method stops after storing the species lists and the reaction type.
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.applapi.event.EventArgs;
import com.zentaria.applapi.event.FeatureEventBase;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.ReactionOldValueSync;
import com.zentaria.transport.reaction.util.ReactionUtil2;
import com.zentaria.transport.reaction.util.SpeciesUtil;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.classes.FlHashMap;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.exceptions.FlException;

public class FormulaEventHandler extends FeatureEventBase {

    public FormulaEventHandler(PhysicsFeature pf) {
        super(pf, RelDB.Res.formula.name(), "FormulaEvent");
    }

    @Override protected void handle(EventArgs args) {
        final Physics mp = args.getPhysics();

        // Nothing is done while the model reports isCreateReset.
        if (mp.getModel().isCreateReset()) return;

        PhysicsFeature pf = args.getFeature();

        // The current mute state is saved so that the finally block restores it rather than
        // forcing events back on.
        boolean s = mp.getApp().muteMultiphysicsEvents();
        try {
            // Temporarily mute all multiphysics events.
            args.getApp().muteMultiphysicsEvents(true);

            FlStringList fslSpecies = new FlStringList();
            FlStringList fslSpeciesReactants = new FlStringList();
            FlStringList fslFwdSpecies = new FlStringList();
            FlStringList fslRevSpecies = new FlStringList();
            try {
                fslSpecies.addAll(ReactionUtil2.getAllSpecies(pf));
                fslSpeciesReactants.addAll(ReactionUtil2.getReactionSpecies(pf));
                fslFwdSpecies.addAll(ReactionUtil2.getReactantSpecies(pf));
                fslRevSpecies.addAll(ReactionUtil2.getProductSpecies(pf));
            } catch (FlException fle) {
                // A parse failure marks the feature invalid before the error is thrown again with
                // a user-facing message.
                pf.set(RelDB.Var.rIsValid.name(), "0");
                throw new FlException("Formula_is_not_parsable._Enter_a_valid_reaction_formula");
            }
            // An importing flag of "1" on the chemkin property marks a Chemkin import. In that
            // case the third-body name is removed from all four lists and species creation is
            // skipped.
            if (mp.prop(RelDB.Res.chemkin.name()).getString(RelDB.Res.importing.name()).equals("1")) {
                String sThirdBody = pf.getString(RelDB.Res.thirdBody.name());
                fslSpecies.remove(sThirdBody);
                fslSpeciesReactants.remove(sThirdBody);
                fslFwdSpecies.remove(sThirdBody);
                fslRevSpecies.remove(sThirdBody);
            }
            else
                SpeciesUtil.createSpecies(mp, fslSpecies.toArray(), fslSpeciesReactants.toArray());
            // Species holds the tags of the species features, looked up by label as in the stoichiometry.
            String[] sSpecies = fslSpeciesReactants.toArray();
            // Each label in the reaction species list is replaced by the tag mapped to it among
            // the Species and SurfaceSpecies features, keeping the same order, so the stored
            // Species array holds tags.
            FlHashMap<String, String> labelToName = SpeciesUtil.getLabelToNameMap(mp, RelDB.Res.Species.name(), RelDB.Res.SurfaceSpecies.name());
            for (int i = 0; i < sSpecies.length; i++)
                sSpecies[i] = labelToName.get(sSpecies[i]);
            pf.set(RelDB.Res.Species.name(), sSpecies);
            pf.set(RelDB.Res.fwdSpecies.name(), fslFwdSpecies.toArray());
            pf.set(RelDB.Res.revSpecies.name(), fslRevSpecies.toArray());

            // Derive the reaction type from the arrow in the formula;
            // electron impact reactions are always irreversible.
            String sRTypeFromFormula = ReactionUtil2
                  .arrowToType(ReactionUtil2.getArrowSymbol(pf));
            String sRTypeActual = sRTypeFromFormula;
            // An ElectronImpactReaction always gets the irreversible type, whatever arrow its
            // formula uses.
            if (pf.getApplfeatureID().equals(
                  RelDB.Res.ElectronImpactReaction.name()))
                sRTypeActual = RelDB.Res.irrev.name();
            // rType is written only when it differs from the stored value, so an unchanged type
            // causes no extra set.
            if (!sRTypeActual.equals(pf.getString(RelDB.Var.rType.name())))
                pf.set(RelDB.Var.rType.name(), sRTypeActual);

            // For reactions which are obtained by importing a Chemkin mechanism we do not want to
            // change some of the default settings.
            if (mp.prop(RelDB.Res.chemkin.name()).getString(RelDB.Res.importing.name()).equals("1"))
                return;

            // Stoichiometry is updated for the whole physics before the per-feature expressions
            // below are built.
            ReactionUtil2.updateStoichiometry(mp);

            // Calculate expressions using default expressions.
            String sExpr = ReactionUtil2.getEnthalpyExpression(mp, pf);
            pf.set(RelDB.Var.H.name(), sExpr);

            sExpr = ReactionUtil2.getEntropyExpression(mp, pf);
            pf.set(RelDB.Var.S.name(), sExpr);

            sExpr = ReactionUtil2.getReactionHeatExpression(mp, pf);
            pf.set(RelDB.Var.Q.name(), sExpr);

            sExpr = ReactionUtil2.getRateExpression(mp, pf);
            pf.set(RelDB.Var.r.name(), sExpr);

            // getPowerTerms must return at least three entries, which are read as the numerator,
            // the denominator and the full equilibrium constant.
            String sExprs[] = ReactionUtil2.getPowerTerms(mp, pf);
            pf.set(RelDB.Var.KeqNum.name(), sExprs[0]);
            pf.set(RelDB.Var.KeqDen.name(), sExprs[1]);
            pf.set(RelDB.Var.Keq.name(), sExprs[2]);

            // rIsValid becomes 1 only after every expression is written. An exception between the
            // parse and this line leaves the earlier value in place.
            pf.set(RelDB.Var.rIsValid.name(), "1");

            // Activate the reaction
            pf.active(true);

            // The display name joins the sequence number and the formula; for example, sequence
            // number 3 and formula F give "3: F".
            String sRSequenceNo = pf.getString(RelDB.Var.rSequenceNo.name());
            String sFormula = pf.getString(RelDB.Res.formula.name());
            pf.name(sRSequenceNo +": "+sFormula);

            // Old values are synced last so that the sync sees the final species, type and
            // expressions.
            ReactionOldValueSync.syncOldValues(mp);
        } finally {
            // Restore the event status for the multiphysics events.
            mp.getApp().muteMultiphysicsEvents(s);
        }
    }
}
