package com.zentaria.transport.reaction.util;

import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.parser.AtomicWeights;
import com.zentaria.transport.reaction.parser.ChemkinParser;
import com.zentaria.transport.reaction.parser.CompoundFormula;
import com.zentaria.transport.reaction.parser.ParseNode;
import com.zentaria.transport.reaction.parser.ReactionParser;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.ArrayUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Builds species and Reaction features of a reaction physics from data read by a ChemkinParser.
 */
public class ReactionImporter
{
    /**
     * Creates one Reaction feature per parsed equation, in the parser's order. Species tags equal
     * their names.
     */
    public static void createReactions(Physics ph, ChemkinParser cp) 
    throws FlException {

        ChemkinParser.Reaction[] reac = cp.getReactions();
        // Species names are collected in a set, which excludes duplicates.
        HashSet s = cp.getSpeciesNames();
        // The set's iteration order is unspecified, so species creation order is not defined.
        String[] tags = (String[]) s.toArray(new String[s.size()]);
        
        // Create the species, species names and tags assume be the same.
        SpeciesUtil.createSpecies(ph, tags, tags);
        
        // Initialize an instance used to set values of the features of the reactions.
        ReactionRateUpdater ru = new ReactionRateUpdater(ph, s, cp.getUnits());
        
        // Build equation array passed to the parser.
        String[] equ = new String[reac.length];
        for (int i=0;i<reac.length;i++) {
            equ[i] = reac[i].equation;
        }
        // pn lines up with reac by index. A null entry marks an equation that failed to parse.
        ParseNode[] pn = ReactionParser.parseReactionsChecked(equ, null, tags, null, false);

        boolean start = ph.getApp().muteMultiphysicsEvents();
        ph.getApp().muteMultiphysicsEvents(true);
        // Caches stay on only for the bulk creation; the finally block turns them off and restores
        // the caller's mute state even on failure.
        ReactionUtil.setCacheEnabled(true);
        SpeciesUtil.setCacheEnabled(true);
        try {
        // Set flag indicating species and reactions are being imported.
        ph.prop(RelDB.Res.chemkin.name()).set(RelDB.Res.importing.name(), "1");
        for (int i=0;i<pn.length;i++) {
            // Create a Reaction feature.
            String reactionTag = ph.feature().uniquetag("r");
            PhysicsFeature rf = (PhysicsFeature) ph.feature().create(reactionTag, RelDB.Res.Reaction.name());

            // Set the properties and the rate or mark the reaction as invalid.
            if ( pn[i]==null ) {
                // An unparsed reaction is kept as a feature but flagged invalid and undefined.
                rf.set(RelDB.Var.rIsValid.name(), "0");
                rf.set(RelDB.Var.rIsDef.name(), "0");
            } else {
                ru.updateFeature(rf, reac[i], pn[i]);
            }
        }
        // Update stoichiometry of the created Reaction features.
        ReactionUtil2.updateStoichiometry(ph);
        // Sync old values.
        ReactionOldValueSync.syncOldValues(ph);
        // Change mixture to gas.
        ph.prop(RelDB.Res.mixture.name()).set(RelDB.Res.mixture.name(), RelDB.Res.gas.name());
        // Reset flag.
        ph.prop(RelDB.Res.chemkin.name()).set(RelDB.Res.importing.name(), "0");
        
        // Update the variables.
        ph.getApp().muteMultiphysicsEvents(false);
        // Events are unmuted just before this update so it runs with events on. The finally block
        // then restores the caller's original state.
        ph.getModel().physics().getVarData().updateVariables(ph, new boolean[]{false,true,false,true});
        } finally {ReactionUtil.setCacheEnabled(false);SpeciesUtil.setCacheEnabled(false);ph.getApp().muteMultiphysicsEvents(start);}
    }

    /**
     * physicsNumber 1 applies thermodynamic data; any other value applies transport data.
     */
    public static void setSpeciesProperties(Physics ph, ChemkinParser cp, int physicsNumber) 
    throws FlException {

        PhysicsFeature[] sf = ReactionUtil.findFeatures(ph, RelDB.Res.Species.name());
        // Only an import into a physics without Species features creates species, and it turns
        // species numbering on.
        boolean firstImport = sf.length==0;
        if (firstImport) {
            ph.prop(RelDB.Res.specNumbering.name()).set(RelDB.Res.specNumbering.name(), RelDB.Res.on.name());
        }
        
        // Read data to set.
        HashMap s = null;
        if (physicsNumber==1) {
            s = cp.getSpeciesThermo();
        } else {
            s = cp.getTransportData();
        }
        
        // Loop flag.
        boolean changed = false;
        
        // Species in the loaded data that are not among the current species are added in alphabetical order.
        if (firstImport) {
            Iterator i = s.keySet().iterator();
            String[] existingSpecies = SpeciesUtil.getSpeciesNames(sf);
            // Get and sort the keys.
            List spec = new ArrayList();
            while (i.hasNext()) {
                String s2 = (String)i.next(); 
                spec.add(s2);
            }
            // Sorting fixes the creation order. Tag "s"+k follows a name's sorted position, so a
            // skipped name leaves a gap in the numbering.
            Collections.sort(spec);
            for (int k=0;k<spec.size();k++) {
                String name = (String)spec.get(k);
                if (!ArrayUtil.contains(existingSpecies, name)) {
                    CompoundFormula cf = null;
                    try {
                        // A name that does not parse as a formula is used as is, with coefficient
                        // 1.0.
                        cf = (CompoundFormula) ReactionParser.parseReaction(name, true, null);
                    } catch (FlException e) {
                        cf = new CompoundFormula(1.0, "", false);
                        cf.setFormula(name);
                    }
                    SpeciesUtil.createSpecies(ph, new String[]{"s"+k}, new String[]{cf.getFormula()});
                    changed = true;
                }
            }
            // Update species features from arrays.
            sf = ReactionUtil.findFeatures(ph, RelDB.Res.Species.name());
        }
        String[] specTags = SpeciesUtil.getSpeciesLabels(sf);
        
        // Loop through the species features and set the data found for them.
        boolean start = ph.getApp().muteMultiphysicsEvents();
        ph.getApp().muteMultiphysicsEvents(true);
        ReactionUtil.setCacheEnabled(true);
        SpeciesUtil.setCacheEnabled(true);
        try {
            for (int i=0;i<sf.length;i++) {
                // Data is looked up by species label, so species whose label is not in the file
                // are left unchanged.
                Object o = s.get(specTags[i]);

                // Set properties of the only available species. Note that the data needs to be interpreted differently
                // depending on whether thermodynamic or transport data is set.
                if (o!=null) {
                    if (physicsNumber==1) {
                        ChemkinParser.SpeciesThermo st = (ChemkinParser.SpeciesThermo) s.get(specTags[i]);
                        sf[i].set(RelDB.Var.Tmid.name(), String.valueOf(st.midTemp));
                        sf[i].set(RelDB.Var.Tlo.name(), String.valueOf(st.lowTemp));
                        sf[i].set(RelDB.Var.Thi.name(), String.valueOf(st.highTemp));
                        sf[i].set(RelDB.Var.aLo.name(), ArrayUtil.arrayToString(st.lowCoefficients));
                        sf[i].set(RelDB.Var.aHi.name(), ArrayUtil.arrayToString(st.highCoefficients));
    
                        // Calculate the molecular weight from the elemental composition.
                        double val = 0;
                        for (int k=0;k<st.elements.length;k++) {
                            double atomicWeight = AtomicWeights.getAtomicWeight(st.elements[k]);
                            val += atomicWeight*st.elementCounts[k];
                        }
                        // Sums atomic weight times count, then converts g/mol to kg/mol. H2O gives
                        // 2*1.008+16.00 = 18.016 g/mol, stored as 0.018016.
                        val = 0.001*val; // The molecular weights stored are in g/mol.
                        sf[i].set(RelDB.Var.M.name(), ArrayUtil.doubleToString(val));
                    } else {
                        ChemkinParser.TransportData tr = (ChemkinParser.TransportData) s.get(specTags[i]);
                        sf[i].set(RelDB.Var.sigma.name(), String.valueOf(tr.collisionDiameter));
                        sf[i].set(RelDB.Var.epsilonkb.name(), String.valueOf(tr.wellDepth));
                        sf[i].set(RelDB.Var.mu.name(), String.valueOf(tr.dipoleMoment));
                    }
                    // Flip the changed flag.
                    changed = true;
                }
            }
        } finally {ReactionUtil.setCacheEnabled(false);SpeciesUtil.setCacheEnabled(false);ph.getApp().muteMultiphysicsEvents(start);}
        
        // Set when a species was created or received data. Thermo calculation is switched on for
        // either kind of data, and transport calculation only for transport data.
        if (changed) {
            // Change mixture to gas.
            ph.prop(RelDB.Res.mixture.name()).set(RelDB.Res.mixture.name(), RelDB.Res.gas.name());
            // Imported species thermo and transport are calculated.
            ph.prop(RelDB.Res.calcThermo.name()).set(RelDB.Res.calcThermo.name(), "1");
            if (physicsNumber==2) {
                ph.prop(RelDB.Res.calcTransport.name()).set(RelDB.Res.calcTransport.name(), "1");
            }
            // Sync old values.
            ReactionOldValueSync.syncOldValues(ph);
        }
    }

}
