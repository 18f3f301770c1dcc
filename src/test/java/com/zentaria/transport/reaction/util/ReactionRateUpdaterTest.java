package com.zentaria.transport.reaction.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReactionRateUpdaterTest {

    @TempDir
    Path dir;

    /** The auxiliary lines of an imported reaction: TROE fall-off and a forward order (FORD). */
    @Test
    void troeFalloffAndForwardOrders() throws Exception {
        Path mechanism = dir.resolve("falloff.inp");
        // The first reaction is fall-off with AR as third body, followed by LOW and TROE lines.
        // The second is irreversible and has a FORD line.
        Files.writeString(mechanism, "SPECIES\nH O2 HO2 AR\nEND\nREACTIONS\n"
                + "H+O2(+AR)<=>HO2(+AR)           4.650E+12   0.440   0.0\n"
                + "   LOW / 1.737E+19 -1.230 0.0 /\n"
                + "   TROE / 0.67 1.0E-30 1.0E+30 1.0E+30 /\n"
                + "H+O2=>HO2                      1.0E+10   0.0   0.0\n"
                + "   FORD / H 1.5 /\nEND\n");
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "reaction.features.ChemkinFeature", "kinetics=" + mechanism});
        String out = printed.toString();

        // Fcent = (1-a)exp(-T/T***) + a exp(-T/T*) + exp(-T**/T), in log10
        assertTrue(out.contains("log10((exp((-(1.0E+30))/(T)))+"), out);
        // the forward order of H is the value that FORD gives it, not the coefficient
        assertTrue(out.contains("^--1.5"), out);
    }
}
