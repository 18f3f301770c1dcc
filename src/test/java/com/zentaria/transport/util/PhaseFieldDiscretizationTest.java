/*
 * Declares two phase-field fields in 2D and checks that the phase-field discretization gives both
 * the same parameter ax_phasefield and the same description.
 */
package com.zentaria.transport.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class PhaseFieldDiscretizationTest {

    @Test
    void bothPhaseFieldsShareTheirDiscretizationParameter() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"sdim=2",
                "fields=pf:PHASEFIELDVARIABLE,psi:PHASEFIELDHELPVARIABLE", "util.PhaseFieldDiscretization"});
        assertTrue(printed.toString().contains("field pf  parameter ax_phasefield  Phase_field_variable"));
        assertTrue(printed.toString().contains("field psi  parameter ax_phasefield  Phase_field_variable"));
    }
}
