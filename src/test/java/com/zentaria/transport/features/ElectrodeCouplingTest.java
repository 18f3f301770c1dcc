package com.zentaria.transport.features;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class ElectrodeCouplingTest {

    private static String[] run(String... classes) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        String[] args = new String[classes.length + 2];
        args[0] = "sdim=2";
        args[1] = "fields=c:CONCENTRATION:cA/cB";
        System.arraycopy(classes, 0, args, 2, classes.length);
        String defined = new Run(new PrintStream(printed, true)).run(args).getEntries().stream().map(Object::toString)
                .collect(Collectors.joining("\n"));
        return new String[]{defined, printed.toString()};
    }

    @Test
    void electrodeCouplingConstrainsTheVelocityToTheReactionMassFlux() throws Exception {
        String[] out = run("features.ElectrodeCouplingFeature2");
        assertTrue(out[0].contains("constraint eeic1 = (u)-(-((phys.U0in)*(NORMAL)))"), out[0]);
        assertTrue(out[0].contains("variable U0in = (0)+(((((Vi0)*(phys.M1))/((F_const)*(nm)))*(iloc))/(phys.rho))"), out[0]);
        assertTrue(out[1].contains("sub-features: [BoundaryReactionCurrent]"), out[1]);
        // the reaction coefficients that the coupling creates are its sub-feature, of the class it hands on
        out = run("features.ElectrodeCouplingFeature2", "Species=1");
        assertTrue(out[1].contains("tag: rc1"), out[1]);
        assertTrue(out[0].contains("parameter Vi0 = 0"), out[0]);
    }

    @Test
    void porousElectrodeCouplingHandsOnAReactionSource() throws Exception {
        String[] out = run("features.PorousElectrodeCouplingFeature");
        assertTrue(out[1].contains("sub-features: [ReactionSourceFeature]"), out[1]);
        assertTrue(out[1].contains("event handlers: 1"), out[1]);
    }
}
