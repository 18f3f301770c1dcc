package com.zentaria.transport.features;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class LevelSetFeaturesTest {

    private static String run(String... args) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(args);
        return printed.toString();
    }

    @Test
    void inletNoFlowAndInitialInterfaceOfTheLevelSet() throws Exception {
        String printed = run("sdim=2", "study=transi", "fields=phils:LEVELSETVARIABLE",
                "features.InletFeature2", "@1", "phi0=1", "features.NoFlowFeature", "@2",
                "features.InitialInterfaceFeature2", "@3");
        assertTrue(printed.contains("constraint inl1 = (-(phils))+(phys.phi0)  [dim 1 [1]]"));
        assertTrue(printed.contains("weak nf2 = -(((phys.u).(nUnit))*((phils)*(test(phils))))  [dim 1 [2]]"));
        assertTrue(printed.contains("constraint ii3 = (-(phils))+(0.5)  [dim 1 [3]]"));
    }

    @Test
    void theInitialInterfaceHoldsTheLevelSetOnlyDuringTheTransientInitialization() throws Exception {
        String printed = run("sdim=2", "study=transient", "fields=phils:LEVELSETVARIABLE",
                "features.InitialInterfaceFeature2", "@3");
        assertFalse(printed.contains("(-(phils))+(0.5)"));
    }

    @Test
    void noFlowAddsTheBoundaryFluxOnlyForTheNonConservativeForm() throws Exception {
        String printed = run("sdim=2", "ConvectiveTerm.ConvectiveTerm=ConservativeForm", "fields=phils:LEVELSETVARIABLE",
                "features.NoFlowFeature", "@2");
        assertFalse(printed.contains("weak nf1"));
    }
}
