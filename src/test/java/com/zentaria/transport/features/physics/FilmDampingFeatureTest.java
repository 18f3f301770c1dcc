/*
 * Runs a film damping physics feature and its sub-features through the launcher. The tests check
 * the returned model entries and, in one case, the printed list of sub-features. run sends the log
 * into the printed field and returns the entries one per line. Arguments such as
 * FilmDampingFeature$1 or $2 after the main feature address its sub-features, whose settings
 * follow them. Under JUnit's default lifecycle, each test method gets a new instance, so one
 * test's log never mixes with another's.
 */
package com.zentaria.transport.features.physics;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class FilmDampingFeatureTest {

    /**
     * Filled by every run call in the same test; a second run would append to what the first
     * printed.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /**
     * Works like SpeciesLauncher.defined, except that the log is kept in printed for later
     * assertions.
     */
    private String run(String... args) throws Exception {
        Appl2Model model = new Run(new PrintStream(printed, true)).run(args);
        return model.getEntries().stream().map(Object::toString).collect(Collectors.joining("\n"));
    }

    @Test
    void solvesTheFilmPressureWithItsBorderConditionsAndLoadsTheWall() throws Exception {
        // In 3D the film pressure is solved on faces, entity dimension 2, and the default
        // selection holds faces 1 to 6.
        String defined = run("sdim=3", "features.physics.FilmDampingFeature");
        assertTrue(defined.contains("field pf = pf  [dim 2 [1, 2, 3, 4, 5, 6]]"));
        // the one-sided term: grad(h0+dh_w).u_tw - grad(dh_b).u_tb
        assertTrue(defined.contains("+(tgrad(phys.hdevw))).(phys.tuwall))-((tgrad(phys.hdevb)).(phys.tubase))))*(test(phys.pf))"));
        // The sub-features are printed in order: two InletOutletFeature entries follow the border
        // one, and then come the wall and symmetry features.
        assertTrue(printed.toString().contains("sub-features: [FluidFilmProperties, BorderFeature, InletOutletFeature,"
                + " InletOutletFeature, WallFeature, SymmetryFeature]"));
        assertTrue(defined.contains("variable F = (phys.nF)+(phys.tF)  [dim 2 [1, 2, 3, 4, 5, 6]]"));
        // The default border condition places a constraint on pf itself.
        assertTrue(defined.contains("constraint bdr1 = phys.pf"));
        // a stationary study (the default) has no frequency-domain term
        assertFalse(defined.contains("iomega"));
        // the default inlet lets the normal inflow velocity U0in into the film
        assertTrue(defined.contains("weak inl1 = (((phys.p)*(phys.h))*(phys.U0in))*(test(phys.pf))"));
    }

    @Test
    void filmFlowReadsTheFilmsOwnViscosity() throws Exception {
        // mure set on the first sub-feature becomes a parameter on the film faces. The flow term
        // uses h^2/(12*mure) times Qch.
        String defined = run("sdim=3", "features.physics.FilmDampingFeature", "features.physics.FilmDampingFeature$1",
                "mure=1.8e-5[Pa*s]");
        assertTrue(defined.contains("parameter mure = 1.8e-5[Pa*s]  [dim 2 [1, 2, 3, 4, 5, 6]]"));
        assertTrue(defined.contains("/((mure)*(12)))*((phys.h)^(2)))*(phys.Qch))"));
    }

    /**
     * FilmDampingFeature$2 is the border sub-feature. BorderFlow lets the flow leave through the
     * border.
     */
    @Test
    void borderFlowLeavesAlongTheBorderNormalInTheFilm() throws Exception {
        // the border's sub-feature (the second that FilmDampingFeature hands on) with flow through the border
        String defined = run("sdim=3", "features.physics.FilmDampingFeature", "features.physics.FilmDampingFeature$2",
                "BorderCondition=BorderFlow");
        // the border normal in the film's plane, n x t, on the border edges next to the film's faces
        assertTrue(defined.contains("variable nbf = cross(c,tbf)  [dim 1 [1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12]]"));
        // The flow through the border takes nbf against the mean of the wall and base tangential
        // velocities, (tuwall+tubase)/2.
        assertTrue(defined.contains("+((phys.nbf).(((phys.tuwall)+(phys.tubase))/(2)))))*(test(phys.pf)))"));
    }

    @Test
    void normalForceActsAlongTheInterfacesWallNormal() throws Exception {
        // The expected normal force is -pf times nwall, the wall normal that the WallNormal choice
        // sets.
        String defined = run("sdim=3", "study=transient", "features.physics.FilmDampingFeature",
                "features.physics.FilmDampingFeature$1", "QchType=Model1", "WallNormal=InverseOrientation",
                "TangentialWallVelocity=FromDeformation", "TangentialBaseVelocity=userdef", "ubase=1[mm/s],0,0");
        assertTrue(defined.contains("variable nF = (-(phys.pf))*(phys.nwall)  [dim 2 [1, 2, 3, 4, 5, 6]]"));
    }

    @Test
    void outflowVelocityLeavesTheFilm() throws Exception {
        // InletOutletFeature is run alone in 2D. With NormalOutflowVelocity, the term is p*h*U0out
        // with a minus sign.
        String defined = run("sdim=2", "features.physics.InletOutletFeature", "flag=true",
                "OutletCondition=NormalOutflowVelocity", "U0out=1[mm/s]");
        assertTrue(defined.contains("weak out1 = -((((phys.p)*(phys.h))*(phys.U0out))*(test(phys.pf)))"));
    }

    @Test
    void veijolaModelSetsTheRelativeFlowRate() throws Exception {
        // Model1 sets the relative flow rate to 1+9.638*Ks^1.159.
        String defined = run("sdim=2", "features.physics.FluidFilmProperties", "QchType=Model1");
        assertTrue(defined.contains("variable Qch = (1)+((9.638)*((Ks)^(1.159)))"));
    }
}
