/*
 * Tests hand the host Run an argument list of a space dimension, feature class names and property
 * settings, capture everything it prints, and check that expected expression fragments or messages
 * are present or absent. One helper gathers the printed text, and a second puts a 2D RANS
 * turbulence prefix in front of extra arguments. Each test compares either two runs or two
 * substrings of one run.
 */
package com.zentaria.transport.features.boundary;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

/** The branches of the turbulence models and boundary conditions that the flow jobs rest on. */
class FlowRulesTest {

    /**
     * The byte buffer sits behind an autoflushing PrintStream, so all printed text is in the
     * buffer when it is read back. The model that Run returns is not used.
     */
    private static String run(String... args) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(args);
        return printed.toString();
    }

    private static String rans(String model, String... more) throws Exception {
        // The array holds four fixed settings and then the extras. For example, one extra gives
        // length 5, and arraycopy places it at index 4.
        String[] args = new String[4 + more.length];
        args[0] = "sdim=2";
        args[1] = "features.boundary.TurbulenceFeature4";
        args[2] = "TurbulenceModelType=RANS";
        args[3] = "TurbulenceModel=" + model;
        System.arraycopy(more, 0, args, 4, more.length);
        return run(args);
    }

    @Test
    void kEpsilonHasTheDilatationSinkOnlyWhenCompressible() throws Exception {
        // The first run has no compressibility feature, so this term must be missing. The second
        // run enables CompressibleMALT03, so the term must appear.
        String sink = "-(((((phys.rho)*(2/3))*(div(u)))*(k))*(test(k)))";
        assertFalse(rans("keps", "features.boundary.FluidPropertiesFeature").contains(sink));
        // The arguments are written out by hand because the field list and compressibility feature
        // come ahead of the turbulence feature, an order rans cannot produce since it appends
        // extras last.
        assertTrue(run("sdim=2", "fields=u:VELOCITY:u/v/w,p:PRESSURE", "features.boundary.CompressibilityFeature", "Compressibility=CompressibleMALT03",
                "features.boundary.TurbulenceFeature4", "TurbulenceModelType=RANS", "TurbulenceModel=keps",
                "features.boundary.FluidPropertiesFeature").contains(sink));
    }

    @Test
    void stokesFlowRefusesATurbulenceModel() throws Exception {
        // the check watches the turbulence settings as a whole: the model type given is refused, the old one kept
        assertTrue(run("sdim=2", "StokesFlowProp.StokesFlowProp=1", "features.boundary.TurbulenceFeature4",
                "TurbulenceModelType=RANS").contains("TurbulenceModelType=RANS refused, kept TurbulenceModelType=None"));
    }

    @Test
    void kOmegaRealizabilityLimitDividesByThree() throws Exception {
        String out = rans("komega", "features.boundary.FluidPropertiesFeature");
        // Together the two fragments pin the k-omega length limit: sqrt of k over a sqrt term,
        // with the inner quotient divided by 3 before the min against l_mix_lim.
        assertTrue(out.contains("(sqrt(max(k,0)))*(((sqrt(2))/(sqrt(max("));
        assertTrue(out.contains(",eps))))/(3))),l_mix_lim))"));
    }

    @Test
    void exteriorTurbulenceAddsTheKAndEpsilonFluxes() throws Exception {
        String out = rans("keps", "features.boundary.BoundaryStressFeature");
        assertTrue(out.contains("(upwindext_k_))+((((gammaepn_ext_)"));
    }

    @Test
    void spalartAllmarasOpenBoundaryHasNoKEpsilonFluxes() throws Exception {
        String out = rans("SpalartAllmaras", "features.boundary.OpenBoundaryFeature");
        assertTrue(out.contains("variable gammanu_ext_ = "));
        assertFalse(out.contains("kjumpext_"));
    }

    @Test
    void fansAreOfferedOnOutletsOfLaminarFlowOnly() throws Exception {
        // With no turbulence feature, the outlet option list ends with the fan-type choices. Under
        // RANS, even the NormalStress, LaminarOutflow run of options must not appear.
        assertTrue(run("sdim=2", "features.boundary.OutletFeature").contains("LaminarOutflow, Fan, Grill, VacuumPump]"));
        assertFalse(rans("keps", "features.boundary.OutletFeature").contains("NormalStress, LaminarOutflow"));
    }
}
