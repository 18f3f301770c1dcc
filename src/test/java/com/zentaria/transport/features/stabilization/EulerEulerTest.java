/*
 * Checks the Euler-Euler two-phase features through the launcher's printed log: inlet, wall and
 * volume force, the phase domain equations, phase properties, drag and streamline stabilization.
 * run returns the whole log. runPhases puts a 2D field set with separate continuous (u) and
 * dispersed (ud) velocities in front of the feature arguments. line cuts out one log line, so that
 * a check has to hold inside a single variable's definition.
 */
package com.zentaria.transport.features.stabilization;

import static org.junit.jupiter.api.Assertions.assertFalse;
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
        // The fields are declared without component lists here. @1 and @3 put the inlet and the
        // wall on those boundaries, and the entries are named inl1 and wall2.
        String printed = run("sdim=2", "fields=u:VELOCITY,ud:VELOCITY,p:PRESSURE,phid:DISPERSEDPHASEVOLUMEFRACTION",
                "features.stabilization.TwoPhaseInlet", "@1", "uc0=0,1", "ud0=0,1.2", "phid0=0.1",
                "features.stabilization.WallFeature3", "@3", "features.stabilization.VolumeForceFeature", "Fc=0,-10");
        // The run only prints the declared licences; the line itself says the host checks them.
        assertTrue(printed.contains("licences declared (checked by the host, not here): [TRANSPORT]"));
        assertTrue(printed.contains("constraint inl1 = (-(u))+(phys.uc0)"));
        assertTrue(printed.contains("constraint inl1 = (-(ud))+(phys.ud0)"));
        // the dispersed phase volume fraction of the inlet
        assertTrue(printed.contains("constraint inl1 = (-(phid))+(phys.phid0)"));
        assertTrue(printed.contains("constraint wall2 = (-(ud))+(phys.udbnd)"));
        // Fc, given as the two components 0,-10, is echoed as the parameter's text.
        assertTrue(printed.contains("parameter Fc = 0,-10"));
        assertTrue(printed.contains("equation display TwoPhaseEquations:"));
    }

    /**
     * u and ud each carry their own component names, which is why the residuals read res_uc/res_vc
     * and res_ud/res_vd.
     */
    private static final String[] FIELDS = {"sdim=2",
        "fields=u:VELOCITY:u/v/w,ud:VELOCITY:ud/vd/wd,p:PRESSURE,phid:DISPERSEDPHASEVOLUMEFRACTION"};

    private static String runPhases(String... classes) throws Exception {
        // copyOf returns an array long enough for both parts with nulls in the tail, and arraycopy
        // then fills that tail with the classes.
        String[] args = java.util.Arrays.copyOf(FIELDS, FIELDS.length + classes.length);
        System.arraycopy(classes, 0, args, FIELDS.length, classes.length);
        return run(args);
    }

    /**
     * Returns the text from the first occurrence of start up to the next line break. If start is
     * missing, indexOf gives -1 and substring throws.
     */
    private static String line(String printed, String start) {
        return printed.substring(printed.indexOf(start)).split("\n")[0];
    }

    @Test
    void phaseDomainSolvesBothMomentumEquationsTheMixtureContinuityAndTheVolumeFraction() throws Exception {
        String printed = runPhases("features.stabilization.PhaseFeature",
                "features.stabilization.TwoPhaseInlet", "@1", "uc0=0,1", "ud0=0,1.2", "phid0=0.1");
        assertTrue(printed.contains("field u = VELOCITY"));
        // the dispersed phase has its own velocity field ud, not one more suffix on the continuous one
        assertTrue(printed.contains("field ud = VELOCITY"));
        // The momentum equation of each phase takes its own density and its own stress, rhoc with
        // gammac and rhod with gammad.
        assertTrue(printed.contains("weak pp1 = ((-((phys.rhoc)*((d(u,t)).(test(u)))))+((-(gammac)):(grad(test(u)))))"));
        assertTrue(printed.contains("weak pp1 = ((-((phys.rhod)*((d(ud,t)).(test(ud)))))+((-(gammad)):(grad(test(ud)))))"));
        // The mixture continuity takes the divergence of phidReg*ud + phic*u against test(p).
        assertTrue(printed.contains("weak pp1 = (-(div(((phys.phidReg)*(ud))+((phys.phic)*(u)))))*(test(p))"));
        assertTrue(printed.contains("weak pp1 = (grad(test(phid))).((phid)*(ud))"));
        // No name with the d suffix added again to ud may appear.
        assertFalse(printed.contains("udd"));
        assertTrue(printed.contains("constraint inl2 = (-(ud))+(phys.ud0)"));
    }

    @Test
    void phasePropertiesDeclareEachPhasesDensityAndViscosity() throws Exception {
        String printed = runPhases("features.stabilization.PhaseFeature", "rhod=1.2", "muc=1e-3");
        assertTrue(printed.contains("property rhod = 1.2  (Density,_dispersed_phase)  default rhod  [of phase DispersedPhase]"));
        assertTrue(printed.contains("property muc = 1e-3  (Dynamic_viscosity,_continuous_phase)  default muc  [of phase ContinuousPhase]"));
    }

    @Test
    void hadamardRybczynskiDragDividesByTheFlooredReynoldsNumber() throws Exception {
        // The drag model is Hadamard-Rybczynski, with the Reynolds number floored before the
        // division by Rep.
        String printed = runPhases("features.stabilization.PhaseFeature", "DragModel=HadamardRybczynski");
        // at zero slip Rep is 0: the drag coefficient takes max(Rep,sqrt(eps)), as the Schiller-Naumann one does
        assertTrue(printed.contains("variable Cdrag = (((24)/(max(Rep,sqrt(eps))))*(((((muc)/(mud))*(2))/(3))+(1)))/(((muc)/(mud))+(1))"));
    }

    @Test
    void streamlineDiffusionWeighsEachResidualWithItsOwnTauAndReachesTheWeakForm() throws Exception {
        // CrosswindDiffusionEulerEuler=0 leaves only streamline diffusion on, so only the
        // streamline term is expected.
        String printed = runPhases("features.stabilization.SystemStabilizationFeature",
                "CrosswindDiffusionEulerEuler=0", "features.stabilization.PhaseFeature");
        // p, uc (u, v, out of plane 0 in 2D), ud (u, v, 0), phid
        assertTrue(printed.contains("({tau_c,tau_mc,tau_mc,tau_mc,tau_md,tau_md,tau_md,tau_phid})"
                + "*({res_p,res_uc,res_vc,0,res_ud,res_vd,0,res_phid})"));
        // the pressure gradient along x in the x momentum residual, along y in the y one
        assertTrue(line(printed, "variable res_uc = ").contains("(1)*(d(p,x))"));
        // line keeps the check inside res_vc, so a d(p,y) from some other variable cannot satisfy
        // it.
        assertTrue(line(printed, "variable res_vc = ").contains("(1)*(d(p,y))"));
        assertTrue(printed.contains("weak pp2 = phys.streamlineee"));
        assertFalse(printed.contains("phys.crosswindee"));
    }
}
