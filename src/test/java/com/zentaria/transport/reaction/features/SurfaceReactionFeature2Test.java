package com.zentaria.transport.reaction.features;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class SurfaceReactionFeature2Test {

    @Test
    void aSurfaceReactionGivesItsSpeciesSurfaceRates() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "reaction.features.SurfaceReactionFeature2", "formula=A(s)+B=>C(s)"});
        String out = printed.toString();

        assertTrue(out.contains("variable q_1 = ksf_1*c_A_surf^--1*c_B^--1*c_C_surf^-0  "));
        assertTrue(out.contains("study handler StudyHandler"));
        // the surface rate of each species from its stoichiometric coefficient
        assertTrue(out.contains("created feature A_surf (Species)"));
        assertTrue(out.contains("property H = (((0)+((h_A_surf)*(-1)))+((h_B)*(-1)))+((h_C_surf)*(1))"));
        assertTrue(out.contains("specLabel=A(s)"));
        assertTrue(out.contains("Rsurf=(-1)*(q_1)"));
        assertTrue(out.contains("Rsurf=(1)*(q_1)"));

        // the plasma surface reaction: each species' mass flux is a weak term of its own test function
        printed.reset();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=Plasma",
                "DiffusionModel.DiffusionModel=MixtureAveraged", "simprop.rSequenceNo=0", "simprop.rsSequenceNo=0",
                "simprop.sSequenceNo=0", "reaction.features.SurfaceReactionFeature", "formula=Ar+=>Ar"});
        assertTrue(printed.toString().contains("weak sr1 = -(((phys.M_wAr_1p)*(phys.Rsurf_1_wAr_1p))*(test(wAr_1p)))"));
    }
}
