package com.zentaria.transport.features.stabilization;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class EulerEulerTest {

    private static String run(String... args) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(args);
        return printed.toString();
    }

    @Test
    void mixtureInletWallAndVolumeForceOfTheTwoPhases() throws Exception {
        String printed = run("sdim=2", "fields=u:VELOCITY,ud:VELOCITY,p:PRESSURE,phid:DISPERSEDPHASEVOLUMEFRACTION",
                "features.stabilization.TwoPhaseInlet", "@1", "uc0=0,1", "ud0=0,1.2", "phid0=0.1",
                "features.stabilization.WallFeature3", "@3", "features.stabilization.VolumeForceFeature", "Fc=0,-10");
        assertTrue(printed.contains("licences declared (checked by the host, not here): [TRANSPORT]"));
        assertTrue(printed.contains("constraint inl1 = (-(u))+(phys.uc0)"));
        assertTrue(printed.contains("constraint inl1 = (-(ud))+(phys.ud0)"));
        // the dispersed phase volume fraction of the inlet
        assertTrue(printed.contains("constraint inl1 = (-(phid))+(phys.phid0)"));
        assertTrue(printed.contains("constraint wall2 = (-(ud))+(phys.udbnd)"));
        assertTrue(printed.contains("parameter Fc = 0,-10"));
        assertTrue(printed.contains("equation display TwoPhaseEquations:"));
    }
}
