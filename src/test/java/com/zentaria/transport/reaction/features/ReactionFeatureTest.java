package com.zentaria.transport.reaction.features;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class ReactionFeatureTest {

    @Test
    void offersTheGeometriesAndBalancesToCoupleTo() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "reaction.features.ReactionFeature", "geomToUse=1D"});
        String out = printed.toString();

        assertTrue(out.contains("property geomToUse = 1D"));
        assertTrue(out.contains("allowed [geom1, 3D, 2D, 2Daxi, 1D, 1Daxi]"));
        assertTrue(out.contains("property massbalance = DilutedSpecies"));
        assertTrue(out.contains("allowed [DilutedSpecies, ConcentratedSpecies, NernstPlanck, SoluteTransport, PorousMedia]"));
        assertTrue(out.contains("event handlers: 2"));
    }

    @Test
    void synchronizingCreatesTheSpeciesTransportWithTheReactionRates() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "reaction.features.ReactionFeature2", "formula=A=>B",
                "reaction.features.ReactionFeature", "geomToUse=1D", "synchronize=1"});
        String out = printed.toString();

        assertTrue(out.contains("property geomToUse = geom2"));
        assertTrue(out.contains("property massbalance = chds1"));
        assertTrue(out.contains("created interface chds1 (DilutedSpecies) on geom2"));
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
}
