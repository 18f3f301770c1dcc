/*
 * Declares five fields of different kinds and checks, for each initialization study step, its
 * solver and which fields it solves for.
 */
package com.zentaria.transport.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class TransportAnalysisOperationProviderTest {

    @Test
    void studyStepsSolveForTheirOwnFields() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{
                "fields=G:RECIPROCALLENGTH,u:VELOCITY,phils:LEVELSETVARIABLE,Gi:RECIPROCALLENGTH_I,"
                        + "phis:ELECTRICPOTENTIALELECTRONICPHASE",
                "util.TransportAnalysisOperationProvider"});
        String out = printed.toString();

        // The wall distance step solves for G, the reciprocal length field, alone.
        assertTrue(out.contains("study step WallDistanceInitialization  Wall distance initialization  (wdi)"
                + "  solver Stationary  solves for [G]"));
        // The transient step adds the level set field phils to G.
        assertTrue(out.contains("study step TransientInitialization  Transient initialization  (transi)"
                + "  solver Transient  solves for [G, phils]"));
        assertTrue(out.contains("study step CurrentDistributionInitialization  Current distribution initialization"
                + "  (phasei)  solver Stationary  solves for [G, phis]"));
        // Phase initialization solves for Gi rather than G, and it shares the tag phasei with the
        // current distribution step.
        assertTrue(out.contains("study step PhaseInitialization  Phase initialization  (phasei)"
                + "  solver Stationary  solves for [Gi]"));
    }
}
