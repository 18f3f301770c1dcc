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
}
