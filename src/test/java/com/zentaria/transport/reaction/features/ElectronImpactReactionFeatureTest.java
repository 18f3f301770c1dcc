package com.zentaria.transport.reaction.features;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class ElectronImpactReactionFeatureTest {

    @Test
    void anElectronImpactReactionIsIrreversibleAndCreatesItsSpecies() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=Plasma",
                "DiffusionModel.DiffusionModel=MixtureAveraged", "simprop.rSequenceNo=0", "simprop.sSequenceNo=0",
                "reaction.features.ElectronImpactReactionFeature", "formula=e+Ar=>e+Ar", "kf=3e-14"});
        String out = printed.toString();

        assertTrue(out.contains("property rType = irrev"));
        // its species are defined (by their names), so the rate is of their concentrations
        assertTrue(out.contains("variable r_1 = ((phys.kf_1)*((phys.c_we)^(-(-1))))*((phys.c_wAr)^(-(-1)))"));
        // the rate constant given reaches the model; the species' source is not defined on the reaction
        assertTrue(out.contains("parameter kf_1 = 3e-14"));
        assertFalse(out.contains("variable R_w"));
        assertTrue(out.contains("ReactionRateEquations2"));
        assertTrue(out.contains("created feature e (Species)"));
        assertTrue(out.contains("created feature Ar (Species)"));
    }
}
