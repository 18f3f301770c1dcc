/*
 * Drives the electrode and porous-electrode coupling features through the host launcher and checks
 * the text they produce. Each test builds an argument array of space dimension, field
 * declarations, feature class names and their key=value settings, and hands it to Run with a
 * PrintStream over an in-memory buffer. It then searches either the entries that run returns,
 * joined by newlines, or the printed text for exact constraint, variable and weak-term strings.
 * The helper returns both forms so one call can check model definitions and the printed
 * sub-feature and tag listing.
 */
package com.zentaria.transport.features;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class ElectrodeCouplingTest {

    /**
     * Always puts a 2D space dimension and a concentration field with the two components cA and cB
     * in front, so the caller's arguments start at index 2. An empty classes list still gives a
     * valid two-element argument array.
     */
    private static String[] run(String... classes) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        String[] args = new String[classes.length + 2];
        args[0] = "sdim=2";
        args[1] = "fields=c:CONCENTRATION:cA/cB";
        System.arraycopy(classes, 0, args, 2, classes.length);
        // Index 0 of the result holds the entries returned by run, one per line through toString,
        // and index 1 holds everything Run printed. The print stream flushes automatically, so the
        // buffer is complete when it is read.
        String defined = new Run(new PrintStream(printed, true)).run(args).getEntries().stream().map(Object::toString)
                .collect(Collectors.joining("\n"));
        return new String[]{defined, printed.toString()};
    }

    @Test
    void electrodeCouplingConstrainsTheVelocityToTheReactionMassFlux() throws Exception {
        String[] out = run("features.ElectrodeCouplingFeature2");
        // With no settings, the expected constraint sets u to minus the normal times U0in. U0in is
        // expected to be built from Vi0, phys.M1, F_const, nm, iloc and rho as a reaction mass
        // flux.
        assertTrue(out[0].contains("constraint eeic1 = (u)-(-((phys.U0in)*(NORMAL)))"), out[0]);
        assertTrue(out[0].contains("variable U0in = (0)+(((((Vi0)*(phys.M1))/((F_const)*(nm)))*(iloc))/(phys.rho))"), out[0]);
        assertTrue(out[1].contains("sub-features: [BoundaryReactionCurrent]"), out[1]);
        // the reaction coefficients that the coupling creates are its sub-feature, of the class it hands on
        out = run("features.ElectrodeCouplingFeature2", "Species=1");
        assertTrue(out[1].contains("tag: rc1"), out[1]);
        assertTrue(out[0].contains("parameter Vi0 = 0"), out[0]);
    }

    @Test
    void theLockedReactionCoefficientsSitOnTheElectrodesBoundaries() throws Exception {
        // The "@1,3" argument after the coupling class selects entities 1 and 3. The expected
        // output shows that selection as dim 1 [1, 3], both on the rc1 sub-feature and on the iloc
        // parameter set through the BoundaryReactionCurrent settings.
        String[] out = run("features.ElectrodeCouplingFeature2", "@1,3", "Species=2", "M=0.007[kg/mol],0.1[kg/mol]",
                "features.mass.BoundaryReactionCurrent", "nm=1", "Vi0=1,-1", "iloc=20[A/m^2]");
        assertTrue(out[1].contains("tag: rc1  selection: dim 1 [1, 3]"), out[1]);
        assertTrue(out[0].contains("parameter iloc = 20[A/m^2]  [dim 1 [1, 3]]"), out[0]);
    }

    @Test
    void porousElectrodeCouplingHandsOnAReactionSource() throws Exception {
        String[] out = run("features.PorousElectrodeCouplingFeature");
        assertTrue(out[1].contains("sub-features: [ReactionSourceFeature]"), out[1]);
        assertTrue(out[1].contains("event handlers: 1"), out[1]);
        // the reaction's mass source enters the continuity equation through the pressure's test function
        assertTrue(out[0].contains("weak rc1 = ((((Vi0)*(phys.M1))/((F_const)*(nm)))*(iv))*(test(p))"), out[0]);
    }

    @Test
    void theReactionSourceHasAWeakTermPerSpeciesItsLengthGives() throws Exception {
        String[] out = run("features.PorousElectrodeCouplingFeature", "Species=2", "M=0.001[kg/mol],0.002[kg/mol]",
                "features.mass.ReactionSourceFeature", "nm=2", "Vi0=1,-1", "iv=40[A/m^3]");
        // With two species and the two-entry Vi0=1,-1, the expected weak term reads Vi0[1] and
        // pairs it with phys.M2, so the term that is checked belongs to the second species.
        assertTrue(out[0].contains("weak rc1 = ((((Vi0[1])*(phys.M2))/((F_const)*(nm)))*(iv))*(test(p))"), out[0]);
    }

    @Test
    void theSpeciesCouplingsMassFluxPairsEachCoefficientWithItsSpecies() throws Exception {
        String[] out = run("features.mass.PorousElectrodeCouplingFeature", "quantity=CONCENTRATION");
        // quantity=CONCENTRATION makes the mass-transport coupling act on the concentrations. The
        // expected term dots Vi/(F_const*nm) with the test functions of both components cA and cB.
        assertTrue(out[0].contains("weak rc1 = -((((Vi)/((F_const)*(nm))).(test({cA,cB})))*(iv))"), out[0]);
    }

    @Test
    void electricPotentialConstrainsThePotentialToV0() throws Exception {
        // Calls Run directly instead of the helper because this run needs three concentration
        // components plus a separate potential field phil, and only the printed text is read.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"sdim=2",
                "fields=c:CONCENTRATION:cA/cB/cC,phil:ELECTRICPOTENTIAL", "features.mass.ElectricPotentialFeature", "@1",
                "V0=0.1[V]"});
        assertTrue(printed.toString().contains("constraint pot1 = (phil)-(phys.V0)"), printed.toString());
        assertTrue(printed.toString().contains("phil = V_0"), printed.toString());
        // a current density on the interface's potential field
        printed.reset();
        new Run(new PrintStream(printed, true)).run(new String[]{"sdim=3",
                "fields=c:CONCENTRATION:cA/cB,phis:ELECTRICPOTENTIAL", "features.mass.CurrentDensityFeature", "@3",
                "i0=3[A/m^2]"});
        // The current density given on entity 3 is expected as the per-feature parameter
        // phys.i0_cdens1 times the test function of phis.
        assertTrue(printed.toString().contains("weak cdens1 = (phys.i0_cdens1)*(test(phis))"), printed.toString());
    }
}
