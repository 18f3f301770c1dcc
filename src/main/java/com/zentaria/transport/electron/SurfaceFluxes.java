/*
 * Defines surface flux variables for every active surface reaction and for the boundaries of the
 * feature selection. For each forward species of each reaction, it builds a number flux, an energy
 * flux and a normal current from that species' surface rate Rsurf plus its boundary migration term
 * migbnd. It also records the labels of species that do not come from a mass constraint. The
 * per-species variables for those labels are then summed into the totals nJt, sflux and seflux on
 * the boundaries. Only defineVariables does any work.
 */
package com.zentaria.transport.electron;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.SelectionUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.crosssection.SpeciesUtil2;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.reaction.util.SpeciesUtil;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.classes.FlUniqueStrList;

public class SurfaceFluxes implements ModelHook, PhysicsHook
{
    public void defineVariables(final Appl2Model context, final AppContext init, final PhysicsFeature feature) {
        // Lowers the feature selection to one dimension below the space dimension, so in a 3D
        // model (getNSDims() = 3) the totals live on 2D boundaries.
        final Selection selection = SelectionUtil.toDimension(feature.selection(), init.getNSDims() - 1);
        final Physics modelApplMode = init.getModelApplMode();
        final PhysicsFeature[] srfReactions = ReactionUtil.findActiveFeatures(modelApplMode, RelDB.Res.SurfaceReaction.name());
        SpeciesUtil2.withoutMassConstrained(ReactionUtil.findActiveFeatures(modelApplMode, RelDB.Res.Species.name()));
        // The labels gathered here drive the totals loop, where the species features are looked up
        // again from these labels.
        final FlUniqueStrList allSpecLabels = new FlUniqueStrList();
        // Per-species fluxes for every forward species of each surface reaction
        PhysicsFeature[] array;
        for (int length = (array = srfReactions).length, i = 0; i < length; ++i) {
            final PhysicsFeature reaction = array[i];
            // The underscore prefix makes the Rsurf suffix read, for example, "_3_e" for sequence
            // number 3 and species e.
            final String seqNo = "_" + reaction.getString(RelDB.Var.rSequenceNo.name());
            final PhysicsFeature[] fwdSpecies = SpeciesUtil.getSpeciesFeatures(modelApplMode, reaction.getStringArray(RelDB.Res.fwdSpecies.name()));
            PhysicsFeature[] array2;
            for (int length2 = (array2 = fwdSpecies).length, j = 0; j < length2; ++j) {
                final PhysicsFeature fwdSpecie = array2[j];
                final String speciesName = SpeciesUtil2.getSpeciesName(fwdSpecie);
                final String groupDescription = MassTransportDB.Res.Plotgroup.descr() + "#" + speciesName;
                final VariableInfo vinfo = context.variableInfo().group(groupDescription);
                // gammai and ebari are declared per species on the reaction with plotting turned
                // off. Each copy of vinfo keeps the species plot group while carrying its own
                // settings.
                final Expression gammai = context.featureVariable(PlasmaDB.Var.gammai.name(), "_" + speciesName, reaction, new VariableInfo[]{vinfo.copy().doPlot(false)});
                final Expression ebari = context.featureVariable(PlasmaDB.Var.ebari.name(), "_" + speciesName, reaction, new VariableInfo[]{vinfo.copy().doPlot(false)});
                final Expression avogadro = context.constant(PhysicalConstantID.AVOGADRO_CONSTANT);
                // Named e but holding the Faraday constant, so z·F times a molar flux gives a
                // current density.
                final Expression e = context.constant(PhysicalConstantID.FARADAY_CONSTANT);
                final Expression Rsurfk = context.suffixedVariable(RelDB.Var.Rsurf, String.valueOf(seqNo) + "_" + speciesName, reaction.selection());
                final Expression zk = context.suffixedVariable(RelDB.Var.z, "_" + speciesName, fwdSpecie.selection());
                final Expression migbnd = context.suffixedVariable(PlasmaDB.Var.migbnd, "_" + speciesName, fwdSpecie.selection());
                // Avogadro's constant turns the molar sum Rsurf + migbnd into a particle flux. For
                // example, a sum of 1e-6 with gammai = 1 gives about 6.02e17.
                final Expression sfluxtk = new Expression(avogadro.times(gammai).times(Rsurfk.plus(migbnd)));
                // Defined on the reaction selection, while the totals below read these variables
                // back on the boundary selection of this feature.
                context.defineSuffixedVariable(PlasmaDB.Var.sfluxi, "_" + speciesName, sfluxtk, reaction.selection(), new VariableInfo[]{vinfo.copy()});
                // Same particle flux as above, also weighted by the species energy ebari.
                final Expression sefluxtk = new Expression(avogadro.times(gammai).times(ebari).times(Rsurfk.plus(migbnd)));
                context.defineSuffixedVariable(PlasmaDB.Var.sefluxi, "_" + speciesName, sefluxtk, reaction.selection(), new VariableInfo[]{vinfo.copy()});
                // Uses neither gammai nor Avogadro's constant, so the current comes straight from
                // the charge number and the molar rate.
                final Expression nJtk = new Expression(zk.times(e).times(Rsurfk.plus(migbnd)));
                context.defineSuffixedVariable(PlasmaDB.Var.nJi, "_" + speciesName, nJtk, reaction.selection(), new VariableInfo[]{vinfo.copy()});
                // Species from a mass constraint still get their per-species variables but are
                // left out of the totals.
                if (!SpeciesUtil2.isFromMassConstraint(fwdSpecie)) {
                    allSpecLabels.add(fwdSpecie.getString(RelDB.Var.specLabel.name()));
                }
            }
        }
        // Totals summed over all collected species
        Expression nJt = new Expression("0");
        Expression sflux = new Expression("0");
        Expression seflux = new Expression("0");
        PhysicsFeature[] speciesFeatures;
        // Species features are fetched again by label, so each total adds the variables named
        // after these species on the boundary selection.
        for (int length = (speciesFeatures = SpeciesUtil.getSpeciesFeatures(modelApplMode, allSpecLabels.toArray())).length, i = 0; i < length; ++i) {
            final PhysicsFeature specFeature = speciesFeatures[i];
            final String speciesName2 = SpeciesUtil2.getSpeciesName(specFeature);
            nJt = nJt.plus(context.suffixedVariable(PlasmaDB.Var.nJi, "_" + speciesName2, selection));
            sflux = sflux.plus(context.suffixedVariable(PlasmaDB.Var.sfluxi, "_" + speciesName2, selection));
            seflux = seflux.plus(context.suffixedVariable(PlasmaDB.Var.sefluxi, "_" + speciesName2, selection));
        }
        // With VarAssign.ADD, these sums add to other definitions of the same variable on this
        // selection rather than replacing them.
        context.defineVariable(PlasmaDB.Var.nJt, nJt, selection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.ADD });
        context.defineVariable(PlasmaDB.Var.sflux, sflux, selection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.ADD });
        context.defineVariable(PlasmaDB.Var.seflux, seflux, selection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.ADD });
    }
    
    public void defineEquations(final Appl2Model context, final AppContext init, final PhysicsFeature feature) {
    }
    
    public void finish(final Appl2Model context, final AppContext init, final PhysicsFeature feature) {
    }
}
