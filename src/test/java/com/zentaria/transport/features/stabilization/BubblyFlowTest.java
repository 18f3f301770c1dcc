/*
 * Runs the bubbly flow features through the launcher on one fixed 2D transient field set and
 * checks the printed log for exact expressions. run puts MODEL in front of the given arguments, so
 * each test lists only features and their settings. Several tests chain slip, interfacial area,
 * stabilization and fluid properties, because later features use variables that earlier ones
 * define, such as uslip, ug and a. The turbulent wall test builds its own arguments to add the k
 * and ep fields.
 */
package com.zentaria.transport.features.stabilization;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class BubblyFlowTest {

    /**
     * Velocity u with components u/v/w, pressure p and the effective gas density rhogeff; phig
     * below is rhogeff over rhog.
     */
    private static final String[] MODEL = {"sdim=2", "study=transient",
        "fields=u:VELOCITY:u/v/w,p:PRESSURE,rhogeff:EFFECTIVEGASDENSITY"};

    /**
     * Copies MODEL first and the given arguments after it, so the fields are declared before any
     * feature. It returns the log, not the model entries.
     */
    private static String run(String... classes) throws Exception {
        String[] args = new String[MODEL.length + classes.length];
        System.arraycopy(MODEL, 0, args, 0, MODEL.length);
        System.arraycopy(classes, 0, args, MODEL.length, classes.length);
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(args);
        return printed.toString();
    }

    @Test
    void bubblyFlowDomainWithHadamardRybczynskiSlipAndMassTransfer() throws Exception {
        // Setting both stabilization switches to 0 keeps stabilization terms out of the log, so
        // only the physics terms are matched.
        String printed = run("features.stabilization.SlipModelFeature", "SlipModel=HadamardRybczynski",
                "features.stabilization.InterfacialAreaFeature",
                "features.stabilization.BubblyFlowStabilization", "StreamlineDiffusionBubblyFlow=0",
                "CrosswindDiffusionBubblyFlow=0",
                "features.stabilization.FluidPropertiesFeature", "rhol=1000", "mul=1e-3", "rhog=1.2",
                "features.stabilization.MassTransferFeature");
        assertTrue(printed.contains("variable phig = (rhogeff)/(rhog)"));
        // With Hadamard-Rybczynski slip, the slip velocity is -grad(p)*diamb^2/(12*mul).
        assertTrue(printed.contains("variable uslip = -(((grad(p))*((diamb)^(2)))/((mul)*(12)))"));
        // ug, the gas velocity, is u plus uslip plus udrift. The gas transport and continuity
        // terms below use it.
        assertTrue(printed.contains("variable ug = ((u)+(uslip))+(udrift)"));
        // continuity of the mixture and transport of the gas with the gas velocity and the mass transfer rate
        assertTrue(printed.contains("(-((div((((phys.phil)*(phys.rhol))*(u))+((rhogeff)*(phys.ug))))*(test(p))))"));
        assertTrue(printed.contains("weak fp4 = (grad(test(rhogeff))).((rhogeff)*(phys.ug))"));
        assertTrue(printed.contains("weak fp4 = -((phys.mgl)*(test(rhogeff)))"));
        assertTrue(printed.contains("equation display TwoPhaseEquations2:"));
        // two-film mass transfer at the reference pressure that the interface's setting defaults to
        printed = run("features.stabilization.ReferencePressureFeature", "features.stabilization.FluidPropertiesFeature",
                "features.stabilization.MassTransferFeature", "MassTransferModel=TwoFilmTheory");
        // The second run adds ReferencePressureFeature, which sets pref to 1 atm. The two-film
        // rate mgl then uses the absolute pressure p+pref: kmt*((p+pref)/henry - cdis)*M*a.
        assertTrue(printed.contains("variable pref = 1[atm]"));
        assertTrue(printed.contains("variable mgl = (((kmt)*((((p)+(phys.pref))/(henry))-(cdis)))*(M))*(phys.a)"));
        // the interfacial area: 6*phig/db, or (4*pi*n)^(1/3)*(3*phig)^(2/3) where the number density is solved for
        assertTrue(printed.contains("variable a = ((phig)*(6))/(diamb)"));
        // Turning SolveForInterfacialArea on switches a to the number density form, using nd in
        // place of diamb.
        assertTrue(run("SolveForInterfacialArea.SolveForInterfacialArea=1", "features.stabilization.FluidPropertiesFeature")
                .contains("variable a = (((nd)*(4*pi))^(1/3))*(((phig)*(3))^(2/3))"));
    }

    @Test
    void fluidPropertiesDeclareTheLiquidAndGasPropertiesFromTheirPhases() throws Exception {
        String printed = run("features.stabilization.FluidPropertiesFeature");
        assertTrue(printed.contains("property rhog = rhog  (Gas_density)  default rhog  allowed [CalculateFromIdealGasLaw, Gas]"));
        assertTrue(printed.contains("parameter rhol = rhol  [dim 2 [1]]"));
    }

    @Test
    void homogeneousFlowHasNoSlipAndNoNumberDensityWithoutTheInterfacialArea() throws Exception {
        // With SlipModelFeature at its default, the slip is the zero vector, which has three
        // components even in 2D, and no equation is tested against nd.
        String printed = run("features.stabilization.SlipModelFeature", "features.stabilization.InterfacialAreaFeature",
                "features.stabilization.BubblyFlowStabilization", "StreamlineDiffusionBubblyFlow=0",
                "CrosswindDiffusionBubblyFlow=0", "features.stabilization.FluidPropertiesFeature");
        assertTrue(printed.contains("variable uslip = {0,0,0}"));
        assertTrue(!printed.contains("test(nd)"));
    }

    @Test
    void isotropicDiffusionOfTheMomentumOnlyWhenSwitchedOn() throws Exception {
        // IsotropicDiffusion_mt=1 adds an h*delidmt*|rhol*phil|*norm(u) term, while the streamline
        // coefficient delsdmt does not appear.
        String printed = run("features.stabilization.InterfacialAreaFeature",
                "features.stabilization.StabilizationFeature3", "IsotropicDiffusion_mt=1");
        assertTrue(printed.contains("weak phys = -(((((h)*(phys.delidmt))*(abs((phys.rhol)*(phys.phil))))*(norm(u)))"));
        assertTrue(!printed.contains("phys.delsdmt"));
    }

    @Test
    void streamlineDiffusionWeighsEachResidualWithItsOwnTauAndReachesTheWeakForm() throws Exception {
        // Only crosswind diffusion is switched off, so streamline diffusion stays on with its
        // defaults.
        String printed = run("features.stabilization.SlipModelFeature", "features.stabilization.InterfacialAreaFeature",
                "features.stabilization.BubblyFlowStabilization", "CrosswindDiffusionBubblyFlow=0",
                "features.stabilization.FluidPropertiesFeature");
        // p, u (u, v, out of plane 0 in 2D), rhogeff; no number density without the interfacial area
        assertTrue(printed.contains("{tau_c,tau_m,tau_m,tau_m,tau_rhogeff,0}"));
        assertTrue(printed.contains("{res_p,res_u,res_v,0,res_rhogeff,0}"));
        // The streamline term reaches the weak form under the name streamlinebf, while crosswindbf
        // must not appear.
        assertTrue(printed.contains("weak fp4 = phys.streamlinebf"));
        assertTrue(!printed.contains("phys.crosswindbf"));
    }

    @Test
    void laminarNoSlipWallWithAGasOutlet() throws Exception {
        // @2 puts the wall on boundary 2, whose entries are named wall2.
        String printed = run("features.stabilization.FluidPropertiesFeature",
                "features.stabilization.WallFeature2", "@2", "GasBoundaryCondition=GasOutlet");
        // The liquid is held at u = ubnd by a constraint.
        assertTrue(printed.contains("constraint wall2 = (-(u))+(phys.ubnd)"));
        // the gas leaves with its own velocity
        assertTrue(printed.contains("weak wall2 = -(((rhogeff)*((phys.ug).(nUnit)))*(test(rhogeff)))"));
    }

    @Test
    void velocityOutletStillDefinesTheGasFlux() throws Exception {
        // Homogeneous slip, then an outlet on boundary 2 with a velocity condition for the liquid
        // and a GasFlux condition for the gas.
        String printed = run("features.stabilization.SlipModelFeature", "SlipModel=HomogeneousFlow",
                "features.stabilization.FluidPropertiesFeature", "rhol=1000", "mul=1e-3", "rhog=1.2",
                "features.stabilization.OutletFeature", "@2", "LiquidBoundaryCondition=Velocity", "U0out=0.2[m/s]",
                "GasBoundaryCondition=GasFlux", "Nrhogeff=2e-3");
        // Nrhogeff becomes a parameter on boundary 2, which has entity dimension 1 in 2D.
        assertTrue(printed.contains("parameter Nrhogeff = 2e-3  [dim 1 [2]]"));
        assertTrue(printed.contains("weak out3 = (phys.Nrhogeff)*(test(rhogeff))"));
    }

    @Test
    void turbulentWallFunctionsTakeTheLiquidsDensityAndViscosity() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Its own arguments add the k and ep fields and RANS turbulence. The wall function's
        // delta_w must use the liquid's mul and rhol.
        new Run(new PrintStream(printed, true)).run(new String[]{"sdim=2", "study=transient",
            "fields=u:VELOCITY:u/v/w,p:PRESSURE,rhogeff:EFFECTIVEGASDENSITY,k:TURBULENTKINETICENERGY,ep:TURBULENTDISSIPATIONRATE",
            "features.boundary.TurbulenceFeature4", "TurbulenceModelType=RANS",
            "features.stabilization.FluidPropertiesFeature", "features.stabilization.WallFeature2", "@2"});
        assertTrue(printed.toString().contains("variable delta_w = (((d_w_plus)*(phys.mul))/(phys.rhol))"));
    }
}
