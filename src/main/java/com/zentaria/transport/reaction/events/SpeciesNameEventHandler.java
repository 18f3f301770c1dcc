package com.zentaria.transport.reaction.events;

import com.zentaria.applapi.event.EventArgs;
import com.zentaria.applapi.event.FeatureEventBase;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.parser.CompoundFormula;
import com.zentaria.transport.reaction.parser.ParseNode;
import com.zentaria.transport.reaction.parser.ReactionParser;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.reaction.util.SpeciesPropertyUtil;
import com.zentaria.transport.reaction.util.SpeciesUtil;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.exceptions.FlException;

/**
 * Runs when specName changes. For an inactive species that still has a default tag or the
 * placeholder label, it parses the name, sets the label, tag and name, and then activates the
 * species.
 */
public class SpeciesNameEventHandler extends FeatureEventBase {

    public SpeciesNameEventHandler(PhysicsFeature pf) {
        super(pf, RelDB.Var.specName.name(), "SpeciesNameEvent");
    }

    @Override protected void handle(EventArgs args) throws FlException {
        final Physics mp = args.getPhysics();
        // The species-name cache is invalidated before the create/reset check, so it is dropped
        // even during a reset.
        SpeciesUtil.invalidateCache(SpeciesUtil.CacheID.SPECIES_NAMES);
        
        if (mp.getModel().isCreateReset()) return;
        boolean s = false;
        PhysicsFeature pf = args.getFeature();
        String sName = args.getNewValue().getString();
        s = args.getApp().muteMultiphysicsEvents();
        try {
            args.getApp().muteMultiphysicsEvents(true);
            final boolean specNumberingOn = ReactionUtil.isSpecNumberingOn(mp);

            // Deactivate the species while its label is still the
            // placeholder for a new species.
            if (pf.getString(RelDB.Var.specLabel.name())
                  .equals(RelDB.Res.newspecies.descr())) {
                // Deactivating a placeholder species makes it fall through to the parsing below
                // instead of returning early.
                pf.active(false);
            }

            // Do nothing unless species label is "newspecies" or
            // the species is inactive.
            if (pf.isActive()) {
                // Mark the active species as defined.
                pf.set(RelDB.Var.sisDef.name(), "1");
                // An active species is only marked defined; it is not parsed again.
                return;
            }
            if (pf.tag().startsWith("spec") || pf.tag().startsWith(RelDB.Res.SurfaceSpecies.shortName()) ||
                          pf.getString(RelDB.Var.specLabel.name()).
                          equals(RelDB.Res.newspecies.descr())) {

                // Parse the formula.
                ParseNode parseNode = null;
                try {
                    parseNode = ReactionParser.parseReaction(sName, false, null);
                } catch(FlException fle) {
                    // sisDef is set to 0 before rethrowing, so the species stays undefined.
                    pf.set(RelDB.Var.sisDef.name(), "0");
                    throw new 
                        FlException("Formula_is_not_parsable._Enter_a_valid_species_formula");
                }

                // The label for the new species
                String specLabel = parseNode.getImage();
                // The name for the new species
                String specName = ReactionUtil.withChargeSuffix(
                                        parseNode.getImage(),
                                        ((CompoundFormula) parseNode).getIndex());

                // Check that the species name is not in use.
                if (SpeciesUtil.getSpeciesLabelsAll(mp).contains(specLabel)) 
                    throw new FlException("Species_already_exists");

                // Change the node tag only if it still has the
                // default prefix.
                if (pf.tag().startsWith("spec") || pf.tag().startsWith(RelDB.Res.SurfaceSpecies.shortName())) {
                    // With numbering on, the tag is "s" plus the sequence number; for example,
                    // sSequenceNo 4 gives "s4". Otherwise the parsed name is used.
                    pf.tag(specNumberingOn ? "s" + pf.getString(RelDB.Var.sSequenceNo.name()) : specName);
                }

                // Set the species label.
                pf.set(RelDB.Var.specLabel.name(), specLabel);

                // Sync to variable specName if necessary.
                if (!specName.equals(pf.getString(RelDB.Var.specName.name()))) {
                    pf.set(RelDB.Var.specName.name(), specName);
                }
                // With numbering on, the name written above is replaced by "s" plus the sequence
                // number. The label keeps the parsed form.
                if (specNumberingOn) {
                    String invisName = "s" + pf.getString(RelDB.Var.sSequenceNo.name());
                    pf.set(RelDB.Var.specName.name(), invisName);
                }

                // The feature update runs after the tag, label and name are set.
                SpeciesPropertyUtil.updateSpeciesFeature(mp, pf);

                // Parsing is complete, activate the species.
                pf.set(RelDB.Var.sisDef.name(), "1");
                pf.active(true);

            }
        } finally {
            args.getApp().muteMultiphysicsEvents(s);
        }
    }
}
