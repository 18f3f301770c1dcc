/*
 * Checks the synchronization action of a reaction feature that couples the reaction engineering
 * model to space-dependent interfaces. Each test launches Run with feature paths and their
 * settings, captures the log, and looks for created interfaces, their features, and the variables
 * that read them. synchronize=1 triggers the action, and the geometry and balance choices decide
 * which interfaces are created. Settings given later, such as deactivate or a second synchronize,
 * act on the result in order.
 */
package com.zentaria.transport.reaction.features;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class ReactionFeatureTest {

    @Test
    void offersTheGeometriesAndBalancesToCoupleTo() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Without synchronize=1, the chosen 1D stays as given, and only the choices offered are
        // checked.
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "reaction.features.ReactionFeature", "geomToUse=1D"});
        String out = printed.toString();

        assertTrue(out.contains("property geomToUse = 1D"));
        // The geometry list offers the existing geom1 before the dimensions to build in. The mass
        // balance list holds the five species interfaces a sync can create.
        assertTrue(out.contains("allowed [geom1, 3D, 2D, 2Daxi, 1D, 1Daxi]"));
        assertTrue(out.contains("property massbalance = DilutedSpecies"));
        assertTrue(out.contains("allowed [DilutedSpecies, ConcentratedSpecies, NernstPlanck, SoluteTransport, PorousMedia]"));
        // The number of event handlers is compared exactly, so adding or removing a handler on the
        // feature changes this check.
        assertTrue(out.contains("event handlers: 2"));
    }

    @Test
    void synchronizingCreatesTheSpeciesTransportWithTheReactionRates() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The reaction feature A=>B comes first, so its two species exist when the sync runs.
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "reaction.features.ReactionFeature2", "formula=A=>B",
                "reaction.features.ReactionFeature", "geomToUse=1D", "synchronize=1"});
        String out = printed.toString();

        // Choosing 1D creates a second geometry, so geomToUse is rewritten to its tag geom2.
        // massbalance is likewise rewritten to chds1, the tag of the created DilutedSpecies
        // interface.
        assertTrue(out.contains("property geomToUse = geom2"));
        assertTrue(out.contains("property massbalance = chds1"));
        assertTrue(out.contains("created interface chds1 (DilutedSpecies) on geom2"));
        // Concentration fields are named c plus the species name. The Reactions feature takes each
        // R_ source and the transport feature each charge z_, all with the phys prefix that
        // syncName records.
        assertTrue(out.contains("field c = [cA, cB]"));
        assertTrue(out.contains("property syncName  syncName=phys"));
        assertTrue(out.contains("feature R (Reactions)  R=phys.R_A,phys.R_B"));
        assertTrue(out.contains("feature cdm1 (ConvectionDiffusion)  z=phys.z_A,phys.z_B"));

        // the balances chosen with the feature's values are created too, given before or after the action
        printed.reset();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "reaction.features.ReactionFeature2", "formula=A=>B",
                "reaction.features.ReactionFeature", "geomToUse=1D", "synchronize=1",
                "energybalance=HeatTransferInFluids", "momentumbalance=LaminarFlow"});
        assertTrue(printed.toString().contains("created interface ht1 (HeatTransferInFluids) on geom2"));
        assertTrue(printed.toString().contains("created interface chns1 (LaminarFlow) on geom2"));
    }

    @Test
    void synchronizingWithSoluteTransportFindsTheCreatedInterfaceByItsTag() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The ions Na+ and Cl- carry charges 1 and -1, and SoluteTransport replaces the default
        // DilutedSpecies balance.
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "reaction.features.SpeciesFeature", "specName=Na+", "z=1",
                "reaction.features.SpeciesFeature", "specName=Cl-", "z=-1", "reaction.features.ReactionFeature",
                "geomToUse=1D", "massbalance=SoluteTransport", "synchronize=1"});
        String out = printed.toString();

        // massbalance is rewritten to the created interface's tag esst1, which then holds the
        // mobile liquid and immobile solid feature mlis1.
        assertTrue(out.contains("property massbalance = esst1"), out);
        assertTrue(out.contains("created interface esst1 (SoluteTransport) on geom2"), out);
        assertTrue(out.contains("feature mlis1 (MobileLiquidImmobileSolid)"), out);
    }

    @Test
    void synchronizingWithPorousMediaGivesTheSpeciesDiffusivitiesToTheFluidFeature() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "reaction.features.SpeciesFeature", "specName=A",
                "reaction.features.SpeciesFeature", "specName=B", "reaction.features.ReactionFeature",
                "geomToUse=2D", "massbalance=PorousMedia", "synchronize=1"});

        // Diffusivities are passed by index in the order the species features were given: DF_0 for
        // A, DF_1 for B.
        assertTrue(printed.toString().contains("feature mfis1 (MobileFluidImmobileSolid)  DF_0=phys.D_A  DF_1=phys.D_B"),
                printed.toString());
    }

    @Test
    void theFreeSpeciesOfASyncWithEquilibriumReactionsTakeTheRatesOfTheOtherReactions() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // One irreversible reaction A=>B, followed by two equilibrium reactions that chain B to C
        // and C to D.
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "reaction.features.ReactionFeature2", "formula=A=>B",
                "reaction.features.ReactionFeature2", "formula=B<=>C", "rType=equil",
                "reaction.features.ReactionFeature2", "formula=C<=>D", "rType=equil",
                "reaction.features.ReactionFeature", "geomToUse=1D", "synchronize=1"});
        String out = printed.toString();

        // B and C are the slaves; A loses r_1 and D, with its lumped B and C, gains it
        assertTrue(out.contains("property SpeciesProperties  dependentSpecies=0,1,1,0"), out);
        // The R entries follow species order A, B, C, D. For the two slaves, the entry is the
        // equilibrium residual KeqNum_j - Keq0_j*KeqDen_j instead of a rate.
        assertTrue(out.contains("feature R (Reactions)  R=0+-1.0*phys.r_1,phys.KeqNum_2-phys.Keq0_2*phys.KeqDen_2,"
                + "phys.KeqNum_3-phys.Keq0_3*phys.KeqDen_3,0+1.0*phys.r_1"), out);
        // dB/dt = r_1 - r_2 and dC/dt = r_2 - r_3
        assertTrue(out.contains("variable r_eq_2 = 0+0.0*chds1.cAt+0.0*chds1.cDt+-1.0*chds1.cBt+-0.0*chds1.cCt"
                + "-(0+-1.0*phys.r_1)"), out);
        assertTrue(out.contains("variable r_eq_3 = 0+0.0*chds1.cAt+0.0*chds1.cDt+-1.0*chds1.cBt+-1.0*chds1.cCt"
                + "-(0+-1.0*phys.r_1)"), out);
    }

    /** Species and no reactions: the empty stoichiometric matrix has no entries, and the balances are created. */
    @Test
    void aSyncWithoutReactionsCreatesTheBalances() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "calcThermo=1", "mixture=gas", "reaction.features.SpeciesFeature",
                "specName=N2", "M=0.028", "c0=30", "reaction.features.SpeciesFeature", "specName=O2", "M=0.032", "c0=8",
                "reaction.features.ReactionFeature", "geomToUse=3D", "massbalance=ConcentratedSpecies",
                "momentumbalance=LaminarFlow", "makeInflowOutflow=1", "synchronize=1"});
        String out = printed.toString();

        assertTrue(out.contains("created interface chcs1 (ConcentratedSpecies) on geom2"), out);
        // For ConcentratedSpecies, each molar source is multiplied by its molar mass, M_N2*R_N2
        // and M_O2*R_O2, in the order the species were given.
        assertTrue(out.contains("feature R (Reactions)  R=phys.M_N2*phys.R_N2,phys.M_O2*phys.R_O2"), out);
    }

    /** The heat transfer interface that a sync creates starts with its initial values, set to the reactor's T0. */
    @Test
    void theCreatedHeatTransferStartsAtTheReactorsTemperature() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // calcThermo=1 lets the energy balance apply; its T0 of 330[K] is what the created
        // interface reads.
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "calcThermo=1", "reaction.features.ReactionFeature2", "formula=A+B=>C",
                "reaction.features.EnergyBalanceFeature", "T0=330[K]", "reaction.features.ReactionFeature", "geomToUse=2Daxi",
                "energybalance=HeatTransferInFluids", "study=Transient", "synchronize=1"});
        String out = printed.toString();

        assertTrue(out.contains("created interface ht1 (HeatTransferInFluids) on geom2"), out);
        // init1 reads the variable phys.T0, not the number 330, so changing the reactor's T0
        // carries over.
        assertTrue(out.contains("  feature init1 (D)  T=phys.T0"), out);
    }

    /** The species interface that a sync creates starts at the species' initial concentrations. */
    @Test
    void theCreatedSpeciesTransportStartsAtTheSpeciesInitialConcentrations() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "reaction.features.SpeciesFeature", "specName=A", "c0=2",
                "reaction.features.SpeciesFeature", "specName=B", "reaction.features.ReactionFeature", "geomToUse=2D",
                "synchronize=1"});
        String out = printed.toString();

        // Each concentration reads the species' own c0 variable. B gets phys.c0_B though no c0 was
        // set for it.
        assertTrue(out.contains("  feature init1 (D)  cA=phys.c0_A  cB=phys.c0_B"), out);
    }

    /** A plug flow's concentrations are those of the species interface in the geometry's model node. */
    @Test
    void aPlugFlowReadsTheConcentrationsOfTheGeometrysModelNode() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "reactor=plugflow", "reaction.features.ReactionFeature2",
                "formula=A=>B", "reaction.features.ReactionFeature", "geomToUse=geom1", "makeInflowOutflow=1",
                "synchronize=1", "refresh=1"});
        // refresh=1 follows synchronize. The plug flow's c_A then reads cA under comp1, the model
        // node of the chosen existing geometry geom1.
        assertTrue(printed.toString().contains("variable c_A = comp1.cA"), printed.toString());
        // a geometry that the sync creates belongs to the model node that it creates with it
        printed.reset();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "reactor=plugflow", "reaction.features.ReactionFeature2",
                "formula=A=>B", "reaction.features.ReactionFeature", "geomToUse=3D", "makeInflowOutflow=1",
                "synchronize=1", "refresh=1"});
        assertTrue(printed.toString().contains("variable c_A = mod1.cA"), printed.toString());
    }

    /** An inactive sync defines nothing, so the species solve for their own concentrations. */
    @Test
    void anInactiveSyncLeavesTheSpeciesTheirFields() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // deactivate=sync3 comes after synchronize=1, so it acts on what the sync already set up.
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "reaction.features.ReactionFeature2", "formula=A=>B",
                "reaction.features.ReactionFeature", "geomToUse=2Daxi", "synchronize=1", "deactivate=sync3"});
        assertTrue(printed.toString().contains("field phys.c_A = CONCENTRATION"), printed.toString());
    }

    /** A setting given twice is set twice, in order: the sync switched on creates its interface, switched off leaves it. */
    @Test
    void aSyncSwitchedOnThenOffDeactivatesItsBalance() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "reaction.features.ReactionFeature2", "formula=A=>B",
                "reaction.features.ReactionFeature", "geomToUse=geom1", "massbalance=ConcentratedSpecies",
                "synchronize=1", "synchronize=0"});
        String out = printed.toString();

        // The interface created by synchronize=1 stays in the log, marked inactive after
        // synchronize=0, and c_A returns to being a field of phys.
        assertTrue(out.contains("created interface chcs1 (ConcentratedSpecies) on geom1 inactive"), out);
        assertTrue(out.contains("field phys.c_A = CONCENTRATION"), out);
    }

    /** The sync reads the concentrations only of the species that the created interface solves for. */
    @Test
    void aLockedSpeciesTakesNoConcentrationOfTheSync() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // C is locked with cLockN=1 at c0=4 and appears in no reaction, while A and B belong to
        // A=>B.
        new Run(new PrintStream(printed, true)).run(new String[]{"sdim=2", "axisymmetric=true",
                "physics=ReactionEngineering", "reaction.ReactionEngineeringInterface", "reaction.features.ReactionFeature2",
                "formula=A=>B", "reaction.features.SpeciesFeature", "specName=C", "cLockN=1", "c0=4",
                "reaction.features.ReactionFeature", "geomToUse=geom1", "synchronize=1"});
        String out = printed.toString();

        assertTrue(out.contains("variable c_B = comp1.cB"), out);
        // The assertion rejects any definition of c_C, not only one reading comp1, so the locked
        // species gets no concentration variable from the sync at all.
        assertFalse(out.contains("variable c_C ="), out);
    }
}
