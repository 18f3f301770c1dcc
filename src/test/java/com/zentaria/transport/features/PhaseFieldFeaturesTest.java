/*
 * Runs phase-field features through the host launcher with the phase-field variable pf and its
 * help variable psi declared, and checks the printed variables, constraints, weak terms and
 * equation displays. The tests cover an inlet and a wetted wall, the phase-field model's
 * Cahn-Hilliard weak form and display, and outlet and symmetry features whose flux terms depend on
 * the convective-term form. Arguments are joined with the concat helper when two runs share their
 * feature list.
 */
package com.zentaria.transport.features;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class PhaseFieldFeaturesTest {

    /**
     * Each call gets its own buffer, so one run's output never leaks into another; only the
     * printed text is returned.
     */
    private static String run(String... args) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(args);
        return printed.toString();
    }

    @Test
    void inletVolumeFractionAndWettedWallContactAngle() throws Exception {
        // Vf0=1 is the inlet volume fraction, so pf0 = 1*2 - 1 = 1 and the inlet holds pf at 1; a
        // Vf0 of 0 would give -1.
        String printed = run("sdim=2", "fields=pf:PHASEFIELDVARIABLE,psi:PHASEFIELDHELPVARIABLE",
                "features.InletFeature", "@1", "Vf0=1", "features.WettedWallFeature", "@2,3", "thetaw=pi/3");
        // pf0 = 2*Vf - 1 on the inlet
        assertTrue(printed.contains("variable pf0 = ((1)*(2))-(1)  [dim 1 [1]]"));
        assertTrue(printed.contains("constraint inl1 = (-(pf))+(phys.pf0)  [dim 1 [1]]"));
        // n.(epsilon_pf^2*grad(phi)) = epsilon_pf^2*cos(thetaw)*|grad(phi)| on the wall
        assertTrue(printed.contains("weak ww2 = ((((phys.epsilon_pf)^(2))*(cos(phys.thetaw)))*(norm(grad(pf))))*(test(pf))"));
    }

    @Test
    void phaseFieldModelDefinesTheCahnHilliardEquations() throws Exception {
        String printed = run("sdim=2", "fields=pf:PHASEFIELDVARIABLE,psi:PHASEFIELDHELPVARIABLE",
                "features.PhaseFieldFeature", "u=1,0");
        // With u=1,0 and no other settings, the mobility is expected as 1 times epsilon_pf squared
        // and lam as 1*3*epsilon_pf/sqrt(8).
        assertTrue(printed.contains("variable mobility = (1)*((phys.epsilon_pf)^(2))"));
        assertTrue(printed.contains("variable lam = (((1)*(3))*(phys.epsilon_pf))/(sqrt(8))"));
        // help variable psi = -eps^2*laplace(phi) + (phi^2-1)*phi, and the non-conservative convection u.grad(phi)
        assertTrue(printed.contains("weak pfm1 = ((((-((phys.epsilon_pf)^(2)))*(grad(pf))).(test(grad(pf))))"
                + "-(((((pf)^(2))-(1))*(pf))*(test(pf))))-((-(psi))*(test(pf)))"));
        assertTrue(printed.contains("weak pfm1 = -(((phys.u).(grad(pf)))*(test(psi)))"));
        assertTrue(printed.contains("equation display EquationDisplay:"));
        // the plug-in's transient initialization step (short name transi): the display knows it
        assertTrue(run("sdim=2", "study=transi", "fields=pf:PHASEFIELDVARIABLE,psi:PHASEFIELDHELPVARIABLE",
                "features.PhaseFieldFeature", "u=1,0").contains("  \\frac{\\partial \\phi}{\\partial t} = \\nabla"));
    }

    @Test
    void outletAndSymmetryAddTheOutflowFluxForTheConservativeFormOnly() throws Exception {
        // The same four feature arguments are reused for both runs, so the ConvectiveTerm setting
        // is the only difference between them.
        String[] features = {"features.OutletFeature2", "@2", "features.SymmetryFluidFeature2", "@4"};
        String conservative = run(concat(new String[]{"sdim=2", "ConvectiveTerm.ConvectiveTerm=ConservativeForm",
                "fields=pf:PHASEFIELDVARIABLE,psi:PHASEFIELDHELPVARIABLE"}, features));
        assertTrue(conservative.contains("weak out1 = -(((phys.u).(nUnit))*((pf)*(test(psi))))  [dim 1 [2]]"));
        assertTrue(conservative.contains("weak sym2 = -(((phys.u).(nUnit))*((pf)*(test(psi))))  [dim 1 [4]]"));
        // Without ConservativeForm neither the outlet nor the symmetry feature may print any weak
        // term.
        String nonConservative = run(concat(new String[]{"sdim=2", "fields=pf:PHASEFIELDVARIABLE,psi:PHASEFIELDHELPVARIABLE"},
                features));
        assertFalse(nonConservative.contains("weak "));
    }

    /**
     * Copies first into a longer array and then appends second after it; neither input array is
     * changed.
     */
    private static String[] concat(String[] first, String[] second) {
        String[] all = java.util.Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }
}
