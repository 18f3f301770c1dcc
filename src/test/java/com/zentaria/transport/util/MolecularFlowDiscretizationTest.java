/*
 * Declares a particle-flux field J and prints its discretization as given by two providers,
 * checking each one's parameter name, description and levels.
 */
package com.zentaria.transport.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class MolecularFlowDiscretizationTest {

    @Test
    void molecularFluxIsAtMostQuadraticAndNumberDensityHasItsOwnParameter() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"fields=J:PARTICLEFLUX",
                "util.FluxDiscretizationInfo", "util.NumberDensityDiscretization"});
        String text = printed.toString();
        // Shape order equals the level, and lower and higher are the neighbouring levels clamped
        // to 0..2: level 0 gives 0 and 1, and level 2 gives 1 and 2.
        assertTrue(text.contains("field J  parameter ax_sflux  Molecular_flux\n  level 0  shape order 0  lower 0  higher 1\n"
                + "  level 1  shape order 1  lower 0  higher 2\n  level 2  shape order 2  lower 1  higher 2\n=="));
        assertTrue(text.contains("field J  parameter ax_nd  Number_density"));
    }
}
