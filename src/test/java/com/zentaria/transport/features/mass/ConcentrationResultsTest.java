/*
 * Checks the concentration results and stabilization features by matching the full text the
 * launcher prints for a model. The checks cover exact plot and flux lines, the residual used for
 * consistent stabilization, the isotropic diffusion term, and the extra plot an axisymmetric model
 * adds.
 */
package com.zentaria.transport.features.mass;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class ConcentrationResultsTest {

    /**
     * Removes carriage returns, so exact comparisons hold with either line ending.
     */
    private static String run(String... args) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(args);
        return printed.toString().replace("\r", "");
    }

    @Test
    void concentrationPlotAndTotalFluxOfTheFirstSpecies() throws Exception {
        // The whole output must match: a header, the plot group, and the total flux components of
        // the first species cA only.
        assertEquals("== com.zentaria.transport.features.mass.ConcentrationResults\n"
                + "plot group physpg1 (2D plot group) plots [] expression Concentration\n"
                + "flux expression [phys.tfluxx_cA,phys.tfluxy_cA,phys.tfluxz_cA]\n",
                run("sdim=2", "fields=c:CONCENTRATION:cA/cB", "features.mass.ConcentrationResults"));
    }

    @Test
    void consistentStabilizationResidualStartsFromZeroFluxes() throws Exception {
        String out = run("sdim=2", "Migration.Migration=0", "Convection.Convection=1", "fields=c:CONCENTRATION:cA",
                "features.mass.MassConsistentStabilization");
        // The residual is 0 - div(D grad c) + div(c 0) + u.grad c + div(0) - R, with zero vectors
        // standing in the flux slots.
        assertEquals(true, out.contains("variable Res_cA = (((((0)-(div(((phys.D_cA)*(1))*(grad(cA)))))+(div((cA)*({0,0,0}))))"
                + "+((u).(grad(cA))))+(div({0,0,0})))-(phys.R_cA)"), out);
        // the streamline diffusion built from it is added to the weak equation
        assertEquals(true, out.contains("weak phys = phys.streamline"), out);
    }

    @Test
    void isotropicDiffusionTakesTheTuningParameterItIsBuiltWith() throws Exception {
        String out = run("sdim=2", "Migration.Migration=0", "Convection.Convection=1", "fields=c:CONCENTRATION:cA",
                "features.mass.MassStabilizationFeature", "variable=util.MassTransportDB.Var.delid_rf",
                "massIsotropicDiffusion=1");
        // The isotropic diffusion starts from h_spatial times the delid_rf tuning variable named
        // in the launch.
        assertEquals(true, out.contains("variable isodiff = (0)+(-((((h_spatial)*(phys.delid_rf))*"), out);
    }

    @Test
    void axisymmetricModelAlsoPlotsTheRevolvedDataset() throws Exception {
        String out = run("sdim=2", "axisymmetric=true", "fields=c:CONCENTRATION:cA", "features.mass.ConcentrationResults");
        // An axisymmetric model prints four lines, one more than the planar case.
        assertEquals(4, out.split("\n").length, out);
        assertEquals(true, out.contains("plot group of dataset phys_dset2) plots [default plot] expression Concentration"), out);
    }
}
