/*
 * Checks the diluted-species convection-diffusion feature: its per-species diffusivities, the weak
 * equation, and the flux formula printed for display.
 */
package com.zentaria.transport.features.mass;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class DilutedSpeciesTest {

    @Test
    void convectionDiffusionTakesEachDiffusivityFromItsMaterialProperty() throws Exception {
        // D_1 lands on cB, so the indices count species from 0.
        String defined = SpeciesLauncher.defined("sdim=2", "fields=c:CONCENTRATION:cA/cB", "Migration.Migration=0",
                "features.mass.ConvectionDiffusionFeature2", "D_1=2e-9[m^2/s]");
        assertTrue(defined.contains("variable D_cB = 2e-9[m^2/s]"), defined);
        // cA keeps its own D_cA, unaffected by D_1.
        assertTrue(defined.contains("variable dflux_cA = -((D_cA).(grad(cA)))"), defined);
        assertTrue(defined.contains("weak cdm1 = (-((d(cB,t))*(test(cB))))-(((phys.D_cB).(grad(cB))).(test(grad(cB))))"),
                defined);
    }

    /** Migration off (and no Convection property): the displayed flux has no migration term. */
    @Test
    void theDisplayedFluxFollowsTheMigrationSetting() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"sdim=2", "fields=c:CONCENTRATION:cA",
                "Migration.Migration=0", "features.mass.ConvectionDiffusionFeature2"});
        String out = printed.toString();
        // With migration off, the displayed flux has only a diffusive term and a convective term.
        assertTrue(out.contains("\\mathbf{N}_{i} =  - D_{i}\\nabla c_{i}  + \\mathbf{u}c_{i}"), out);
    }
}
