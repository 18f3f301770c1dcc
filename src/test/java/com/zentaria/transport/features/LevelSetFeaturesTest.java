/*
 * Checks the level-set features through the host launcher by searching their printed output for
 * expected constraints, weak terms, variables, initial values and equation displays. Every run
 * declares the level-set field phils. Some runs add velocity and pressure fields with the
 * two-phase level-set multiphase model so that the flow features bring in interface terms. Study
 * kind matters: the tests set transi, which shows the initial-interface constraint, against
 * transient, where that constraint is expected to be absent.
 */
package com.zentaria.transport.features;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class LevelSetFeaturesTest {

    /**
     * Uses a new buffer on each call and returns all the printed text; Run's return value is not
     * used.
     */
    private static String run(String... args) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(args);
        return printed.toString();
    }

    @Test
    void inletNoFlowAndInitialInterfaceOfTheLevelSet() throws Exception {
        // Each feature gets its own selection argument. The expected tags inl1, nf2 and ii3 follow
        // the order in which the features are listed, and each line ends with its selection, such
        // as [dim 1 [2]].
        String printed = run("sdim=2", "study=transi", "fields=phils:LEVELSETVARIABLE",
                "features.InletFeature2", "@1", "phi0=1", "features.NoFlowFeature", "@2",
                "features.InitialInterfaceFeature2", "@3");
        // phi0=1 gives the inlet constraint -phils + phi0, so the inlet holds phils at 1, while
        // the initial interface holds it at 0.5.
        assertTrue(printed.contains("constraint inl1 = (-(phils))+(phys.phi0)  [dim 1 [1]]"));
        assertTrue(printed.contains("weak nf2 = -(((phys.u).(nUnit))*((phils)*(test(phils))))  [dim 1 [2]]"));
        assertTrue(printed.contains("constraint ii3 = (-(phils))+(0.5)  [dim 1 [3]]"));
    }

    @Test
    void theInitialInterfaceHoldsTheLevelSetOnlyDuringTheTransientInitialization() throws Exception {
        // The same initial interface under study=transient: the 0.5 constraint must not appear at
        // all.
        String printed = run("sdim=2", "study=transient", "fields=phils:LEVELSETVARIABLE",
                "features.InitialInterfaceFeature2", "@3");
        assertFalse(printed.contains("(-(phils))+(0.5)"));
    }

    @Test
    void noFlowAddsTheBoundaryFluxOnlyForTheNonConservativeForm() throws Exception {
        // ConservativeForm is set on the ConvectiveTerm property before the feature. The no-flow
        // weak term must then be missing, whereas the default form in the first test produced nf2.
        String printed = run("sdim=2", "ConvectiveTerm.ConvectiveTerm=ConservativeForm", "fields=phils:LEVELSETVARIABLE",
                "features.NoFlowFeature", "@2");
        assertFalse(printed.contains("weak nf1"));
    }

    @Test
    void streamlineDiffusionWithTheSquaredTimeStepTerm() throws Exception {
        // LevelSetCrosswindDiffusion=0 leaves streamline diffusion only. The tau expression is
        // checked in two fragments because it is long, and any crosswindls text fails the check.
        String printed = run("sdim=2", "study=transient", "fields=phils:LEVELSETVARIABLE",
                "LevelSetStabilization.LevelSetCrosswindDiffusion=0", "features.LevelSetStabilizationFeature");
        // tau_ls = 1/sqrt((2/dt)^2 + 4*u.G.u + ...)
        assertTrue(printed.contains("nojac((1)/(sqrt(((((2)/(max(timestep,"));
        assertTrue(printed.contains(")^(2))+((emetric_spatial("));
        assertTrue(printed.contains("weak phys = phys.streamlinels"));
        assertFalse(printed.contains("crosswindls"));
    }

    @Test
    void laminarLevelSetFlowDefinesTheSmoothingParameterOfItsInterfaceDistanceEquation() throws Exception {
        // In 3D with the two-phase level-set model the fluid is expected to define sigmaw=0.1 on
        // domain 1 and a distance-equation weak term in GI.
        String printed = run("sdim=3", "study=transient", "fields=u:VELOCITY:u/v/w,p:PRESSURE,phils:LEVELSETVARIABLE",
                "features.boundary.MultiphaseProperty", "MultiphaseFlowModel=TwoPhaseFlowLevelSet", "features.boundary.FluidFeature");
        assertTrue(printed.contains("-(((1)+((2).(phys.sigmaw))).((GI)^(4)))).(test(GI))"));
        assertTrue(printed.contains("variable sigmaw = 0.1  [dim 3 [1]]"));
    }

    @Test
    void theBoundaryStressOfALevelSetFlowTakesTheSurfaceTensionAlongTheInterface() throws Exception {
        // Same two-phase level-set fluid in 2D; the boundary stress line is matched up to its
        // selection marker.
        String printed = run("sdim=2", "study=transient", "fields=u:VELOCITY:u/v/w,p:PRESSURE,phils:LEVELSETVARIABLE",
                "features.boundary.MultiphaseProperty", "MultiphaseFlowModel=TwoPhaseFlowLevelSet", "features.boundary.FluidFeature");
        // sigma*delta*(I - n_int n_int^T).n, as the domain's weak form takes it with the interface normal
        assertTrue(printed.contains("-((p)*(normal)))+((((phys.sigma)*(phys.delta))*(({1,0,0,0,1,0,0,0,1})"
                + "-((phys.intnorm)*(transpose(phys.intnorm))))).(normal))  [dim 1"), printed);
    }

    @Test
    void theTransientInitializationOfAnAxisymmetricLevelSetFlowHasNoTurbulenceEquations() throws Exception {
        // An axisymmetric transi run with an inlet given phi0=0. The TurbulenceEquations display
        // is expected to begin with the level-set time derivative, and the inlet, the third
        // feature listed, carries the tag inl3.
        String printed = run("sdim=2", "axisymmetric=true", "study=transi", "fields=u:VELOCITY:u/v/w,p:PRESSURE,phils:LEVELSETVARIABLE",
                "features.boundary.MultiphaseProperty", "MultiphaseFlowModel=TwoPhaseFlowLevelSet", "features.boundary.FluidFeature",
                "features.InletFeature2", "@1", "phi0=0");
        assertTrue(printed.contains("equation display TurbulenceEquations:\n  \\boxed{\\frac{\\partial \\phi}{\\partial t}"));
        assertTrue(printed.contains("constraint inl3 = (-(phils))+(phys.phi0)  [dim 1 [1]]"));
    }

    @Test
    void wettedWallOfTheLevelSetTwoPhaseFlow() throws Exception {
        // thetaw=pi/3 sets the contact angle; since cos(pi/3) = 0.5, only half of the interface
        // normal is subtracted from the wall normal in the surface-tension term.
        String printed = run("sdim=2", "fields=u:VELOCITY,p:PRESSURE,phils:LEVELSETVARIABLE",
                "features.boundary.MultiphaseProperty", "MultiphaseFlowModel=TwoPhaseFlowLevelSet",
                "features.boundary.WettedWallFeature", "@2", "BoundaryCondition=WettedWall", "thetaw=pi/3");
        // sigma*delta*(n - cos(thetaw)*n_interface) - mu/beta*u, and no flow through the wall
        assertTrue(printed.contains("weak wall2 = ((((phys.sigma)*(phys.delta))*((normal)-((cos(phys.thetaw))*(phys.intnorm))))"
                + "-(((phys.mu)/(phys.beta))*(u))).(test(u))"));
        assertTrue(printed.contains("constraint wall2 = (u).(normal)"));
    }

    @Test
    void theFluidInitialValuesInitializeEachFieldButTheLevelSet() throws Exception {
        // SwirlFlow=1 in an axisymmetric model gives the velocity three components, so u=0,0.2,0
        // is expected to set v to 0.2 and w to 0. FluidInitiallyInDomain=Fluid2 is expected to
        // initialize phils to 1, with no 0 initialization anywhere.
        String printed = run("sdim=2", "axisymmetric=true", "SwirlFlow.SwirlFlow=1", "study=transi",
                "fields=u:VELOCITY:u/v/w,p:PRESSURE,phils:LEVELSETVARIABLE", "features.boundary.MultiphaseProperty",
                "MultiphaseFlowModel=TwoPhaseFlowLevelSet", "features.boundary.FluidInitialFeature",
                "FluidInitiallyInDomain=Fluid2", "u=0,0.2,0");
        // each component of the velocity, the pressure's default; the level set from the fluid in the domain only
        assertTrue(printed.contains("property u = 0,0.2,0  (Initial_value_u)  default 0,0,0"), printed);
        // The four init lines are matched as one block joined by newlines, so the order v, w, p,
        // phils is part of the check.
        assertTrue(printed.contains("init v = 0.2  [dim 2 [1]]\ninit w = 0  [dim 2 [1]]\ninit p = 0  [dim 2 [1]]\n"
                + "init phils = 1  [dim 2 [1]]"), printed);
        assertFalse(printed.contains("init phils = 0"), printed);
    }
}
