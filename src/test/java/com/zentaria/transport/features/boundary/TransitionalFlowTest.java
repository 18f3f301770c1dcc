/*
 * Checks what the transitional-flow boundary features define. Each test launches the host with a
 * space dimension, n number-density fields, the flow feature and its feature node, plus extra
 * tokens, then matches the returned entries as text. The shared buffer also keeps everything the
 * launcher prints, so a test can check printed equation text as well. The tests cover the
 * per-velocity BGK terms, initial values, wall flux, quadrature weights, the first-order
 * equilibrium, outgassing and inlet/outlet conditions.
 */
package com.zentaria.transport.features.boundary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import org.junit.jupiter.api.Test;

class TransitionalFlowTest {

    /**
     * Gathers the launcher's printed output for one test. JUnit's default lifecycle builds a new
     * instance for each test, so output never carries over between tests.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /** The model with n number densities f1..fn: the discrete velocities of D2Q9, D2Q12 or D3Q15. */
    private List<Appl2Model.Entry> run(int sdim, int n, String... more) throws Exception {
        // For n = 3 the fields token reads
        // "fields=f1:NUMBERDENSITY,f2:NUMBERDENSITY,f3:NUMBERDENSITY", followed by the two flow
        // feature tokens.
        List<String> args = new ArrayList<>(List.of("sdim=" + sdim, "fields=" + IntStream.rangeClosed(1, n)
                .mapToObj(i -> "f" + i + ":NUMBERDENSITY").collect(Collectors.joining(",")),
                "features.boundary.TransitionalFlow", "features.boundary.TransitionalFlowFeature"));
        // Extra tokens always come after the flow features, so a test's own features and settings
        // follow them in launch order.
        args.addAll(List.of(more));
        // Autoflush makes each print reach the buffer at once, so the buffer is complete when run
        // returns.
        return new Run(new PrintStream(printed, true)).run(args.toArray(new String[0])).getEntries();
    }

    /**
     * Puts one entry on each line, so that both line filters and substring checks work on the
     * result.
     */
    private static String text(List<Appl2Model.Entry> entries) {
        return entries.stream().map(Object::toString).collect(Collectors.joining("\n"));
    }

    @Test
    void definesTheBgkEquationPerVelocityWithInitialValuesAndWallFlux() throws Exception {
        String defined = text(run(2, 9, "features.boundary.InitializationFeature", "Initialization=InitialPressure",
                "features.boundary.WallMotionFeature", "@1,2"));
        // The pattern matches tranp1 weak terms whose first factor is phys.e followed by a digit,
        // so D2Q9 must give exactly nine of them, one per velocity.
        assertEquals(9, defined.lines().filter(l -> l.matches("weak tranp1 = \\(\\(\\(\\(phys.e\\d.*")).count());
        // the molar mass that the flow hands on as a default parameter
        assertTrue(defined.contains("parameter M = 0.028[kg/mol]  [dim 2 [1]]"));
        // The ideal-gas number density: n0 = N_A p0 / (R T).
        assertTrue(defined.contains("variable n0 = ((N_A_const)*(p0))/((R_const)*(phys.T))"));
        // Each initial density is n0 times its velocity's weight; f9 takes w9.
        assertTrue(defined.contains("init f9 = (((N_A_const)*(p0))/((R_const)*(phys.T)))*(phys.w9)"));
        // The wall selection "@1,2" puts J on boundaries 1 and 2.
        assertTrue(defined.contains("variable J = phys.G  [dim 1 [1, 2]]"));
        // the wall's own flux J drives the reflected distribution; no J = 0 (total vacuum) on top of it
        assertFalse(defined.contains("variable J = 0"));
        // The reflected term scales velocity 1's equilibrium by J over the normalisation factor.
        assertTrue(defined.contains("weak wall4 = ((cwu1)*(((up(f1))-(((phys.J)/(normfact))*(feqn1)))*(test(up(f1)))))"));
        assertTrue(printed.toString().contains("f_{i} = w_{i}\\frac{N_A}{RT}p_{0}"));
    }

    @Test
    void quadratureWeightsSumToOneForEachVelocitySet() throws Exception {
        // Each pair is {sdim, number of velocities}: D2Q9, D2Q12 and D3Q15.
        for (int[] set : new int[][]{{2, 9}, {2, 12}, {3, 15}}) {
            // Weights are the entries named w plus digits, and each is parsed as a plain number.
            double sum = run(set[0], set[1]).stream().filter(e -> e.name.matches("w\\d+"))
                    .mapToDouble(e -> Double.parseDouble(e.expression)).sum();
            assertEquals(1.0, sum, 1e-12, "D" + set[0] + "Q" + set[1]);
        }
    }

    @Test
    void firstOrderEquilibriumDropsTheQuadraticTerms() throws Exception {
        String defined = text(run(2, 9, "SpecifyEquilibriumFunction=FirstOrder"));
        // A first-order equilibrium keeps only the linear e.u/cs^2 term after 1.
        assertTrue(defined.contains("variable feqn2 = (phys.w2)*((1)+(((phys.e2).(phys.ueq))/((phys.csbgk)^(2))))"));
        // Any quadratic term would divide by cs^4, so no ^(4) may appear anywhere.
        assertFalse(defined.contains("^(4)"));
    }

    @Test
    void totalMassFlowOutgassingSpreadsOverTheBoundaryThicknessInPlanar2D() throws Exception {
        String defined = text(run(2, 9, "features.boundary.OutgassingWall", "@4", "resource=util.TransportDB.Res.DiffuseFlux",
                "BoundaryCondition=TotalMassFlow", "tmf=1e-10[kg/s]", "Dbnd=0.2[m]"));
        assertTrue(defined.contains("parameter Dbnd = 0.2[m]  [dim 1 [4]]"));
        // Worked: Jo = N_A tmf / (F Area Dbnd), here with tmf = 1e-10 kg/s and Dbnd = 0.2 m on
        // boundary 4.
        assertTrue(defined.contains("variable Jo = ((N_A_const)*(tmf))/(((phys.F)*(Area))*(Dbnd))  [dim 1 [4]]"));
    }

    @Test
    void inletTakesTheIncidentFluxAndANumberDensityOutletConstrainsItsFlux() throws Exception {
        // The same feature is given twice with different resources, making an inlet on boundary 1
        // and an outlet on boundary 2.
        String defined = text(run(2, 9, "features.boundary.InletBoundaryCondition", "@1", "resource=util.TransportDB.Res.Inlet",
                "features.boundary.InletBoundaryCondition", "@2", "resource=util.TransportDB.Res.Outlet",
                "BoundaryCondition=NumberDensity", "n0=1e20[1/m^3]"));
        assertTrue(defined.contains("variable J = phys.G  [dim 1 [1]]"));
        assertTrue(defined.contains("variable n0 = 1e20[1/m^3]  [dim 1 [2]]"));
        // The outlet holds n at n0 weakly through the test function of its extra field J0.
        assertTrue(defined.contains("weak out4 = ((phys.n)-(phys.n0))*(test(phys.J0))  [dim 1 [2]]"));
        assertTrue(defined.contains("field J0 = J0  [dim 1 [2]]"));
    }
}
