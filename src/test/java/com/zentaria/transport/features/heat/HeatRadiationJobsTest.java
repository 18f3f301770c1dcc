/*
 * Runs the radiation features through the launcher and matches the printed text. The checks cover
 * settings metadata, registered event handlers, the conditions each feature hands on,
 * discrete-ordinate wall terms, and surface-to-surface radiosity equations. Several tests add
 * S2_2D as the field token, and run always returns everything printed during one launch.
 */
package com.zentaria.transport.features.heat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

/** The radiation jobs J39 (surface-to-surface settings and groups) and J40 (discrete ordinates), through the launcher. */
class HeatRadiationJobsTest {

    /**
     * Four intensity fields, I1 to I4, one for each direction of the 2D S2 set.
     */
    private static final String S2_2D = "fields=I1:RADIATIVEINTENSITY,I2:RADIATIVEINTENSITY,I3:RADIATIVEINTENSITY,"
            + "I4:RADIATIVEINTENSITY";

    private static String run(String... args) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(args);
        return printed.toString();
    }

    @Test
    void radiationSettingsShowTheOrderOfTheAreaMethodAndRegisterTheGroupHandler() throws Exception {
        // Area method with groups off.
        String printed = run("sdim=2", "features.heat.RadiationProperty", "RadiationMethod=area", "RadiationGroups=0",
                "features.heat.RadiationFeature");
        // The order property is shown with its default, its allowed values and the method value
        // that activates it.
        assertTrue(printed.contains("property RadiationIntegrationOrder = 4  (Radiation_integration_order)  default 4"
                + "  allowed [0, 2, 4, 6, 8]  [active when RadiationMethod in [area]]"));
        assertTrue(printed.contains("event handlers: 1"));
        assertTrue(printed.contains("name: RadiationGroup"));
    }

    @Test
    void incidentIntensityTakesTheWallIntensityAlongEachOfTheFourS2Directions() throws Exception {
        String printed = run("sdim=2", S2_2D, "features.heat.IncidentIntensityFeature");
        // When b.s is below 0 for direction 2, the down-side I2 is tied to the wall intensity
        // evaluated along that direction's components.
        assertTrue(printed.contains("weak ii1 = ((b).({-0.5773503,0.5773503}))*(if(((b).({-0.5773503,0.5773503}))<(0),"
                + "(test(down(I2)))*((down(I2))-(subst(phys.Iwall,phys.sx,phys.s2x,phys.sy,phys.s2y,phys.sz,phys.s2z)))"));
        // each 2D direction weighs pi: the four cover the full solid angle
        assertTrue(printed.contains("({3.141592653589793,3.141592653589793,3.141592653589793,3.141592653589793})"
                + ".({0.0,0.0,0.0,1.0})"));
    }

    /** The host asks each boundary of the participating medium for its condition: off in an axisymmetric model. */
    @Test
    void participatingMediaAndOutOfPlaneFeaturesHandOnTheirCondition() throws Exception {
        // Runs the same model twice, flipping only the axisymmetric flag.
        for (String axisymmetric : new String[]{"true", "false"}) {
            String printed = run("sdim=2", "axisymmetric=" + axisymmetric,
                    "RadiationInParticipatingMedia.RadiationInParticipatingMedia=1", S2_2D, "features.heat.SurfaceRadiation",
                    "@1,2", "flag=false", "features.heat.IncidentIntensityFeature", "@3",
                    "features.heat.InteriorBoundaryContinuity", "@4");
            // The condition reads active: true only when the model is not axisymmetric.
            String condition = "condition ParticipatingMediaCondition needs [RadiationInParticipatingMedia], active: "
                    + axisymmetric.equals("false");
            // Three lines are expected: one from each of the three boundary features.
            assertEquals(3, printed.lines().filter(condition::equals).count(), printed);
        }
        String outOfPlane = run("sdim=2", "outOfPlaneProperty.outOfPlaneProperty=0", "features.OutOfPlaneHeatFlux",
                "features.OutOfPlaneRadiationFeature");
        // Both out-of-plane features print the unsatisfied condition, because outOfPlaneProperty
        // is 0.
        assertEquals(2, outOfPlane.lines()
                .filter("condition OutOfPlaneCondition needs [outOfPlaneProperty], satisfied: false"::equals).count());
    }

    /** A radiation group and an opaque domain hold while surface-to-surface radiation (and the groups) are on. */
    @Test
    void radiationGroupAndOpaqueDomainHandOnTheirCondition() throws Exception {
        // Groups off leaves the condition unsatisfied, even with surface-to-surface radiation on.
        assertTrue(run("sdim=2", "SurfaceToSurfaceRadiation.SurfaceToSurfaceRadiation=1", "RadiationGroups.RadiationGroups=0",
                "features.heat.RadiationFeature").contains("condition AllPropertiesEnabledCondition needs"
                + " [RadiationGroups, SurfaceToSurfaceRadiation], satisfied: false"));
        assertTrue(run("sdim=2", "SurfaceToSurfaceRadiation.SurfaceToSurfaceRadiation=1", "features.heat.OpaqueFeature")
                .contains("condition AllPropertiesEnabledCondition needs [SurfaceToSurfaceRadiation], satisfied: true"));
    }

    @Test
    void grayOpaqueWallEmitsAndReflects() throws Exception {
        // Emission plus diffuse reflection, summed from 0.
        assertTrue(run("sdim=2", S2_2D, "features.heat.SurfaceRadiation").contains(
                "variable Iwall = (0)+(((phys.epsilon_rad)*(Ibext))+(((rhoD)/(pi))*(phys.qout)))"));
    }

    @Test
    void surfaceToSurfaceSolvesForTheRadiosityOfEachSideButAPrescribedBlackBodyOnlyRadiates() throws Exception {
        // Surface-to-surface radiation on boundary 1 and a black-body prescribed radiosity on
        // boundary 2, both on both sides.
        String printed = run("sdim=2", "features.heat.Surf2SurfRadiationModel", "@1",
                "resource=util.HeatDB.Res.SurfaceToSurfaceRadiation", "kind=SURFACE2SURFACE",
                "RadiationDirectionType=Bothsides", "features.heat.PrescribedRadiosity", "@2",
                "RadiationDirectionType=Bothsides", "RadiosityExpressionType=BlackBodyRadiation");
        // Boundary 1 solves for its up-side radiosity as a field.
        assertTrue(printed.contains("field phys.Ju = phys.Ju  [dim 1 [1]]"));
        // gray body: eps sigma T^4 - J + (1 - eps) G = 0, tested with the side's radiosity
        assertTrue(printed.contains("weak ssr1 = (((((phys.epsilonu)*(sigma_const))*((T)^(4)))-(phys.J0u))"
                + "+(((1)-(phys.epsilonu))*(phys.G_rad_u)))*(test(phys.Ju))  [dim 1 [1]]"));
        // A black body uses emissivity 1.
        assertTrue(printed.contains("variable J0d = ((1)*(sigma_const))*((T)^(4))  [dim 1 [2]]"));
        // The prescribed boundary gets no radiosity field and no weak psr term.
        assertFalse(printed.contains("field phys.Ju = phys.Ju  [dim 1 [2]]"));
        assertFalse(printed.contains("weak psr"));
    }

    /** One side: the surface emits at the interface's temperature T and solves for the interface's radiosity field J. */
    @Test
    void surfaceToSurfaceOnOneSideTakesTheInterfaceFields() throws Exception {
        // The fields token names J, so the one-sided feature solves for J instead of a side field.
        String printed = run("sdim=3", "fields=J:HEATFLUX", "features.heat.Surf2SurfRadiationModel", "@1,2",
                "resource=util.HeatDB.Res.SurfaceToSurfaceRadiation", "kind=SURFACE2SURFACE",
                "RadiationDirectionType=RadiationDirectionMinus", "epsilon_rad=0.9", "Tamb=300[K]");
        assertTrue(printed.contains("weak ssr1 = (((((phys.epsilon_rad)*(sigma_const))*((T)^(4)))-(phys.J0u))"
                + "+(((1)-(phys.epsilon_rad))*(phys.G_rad)))*(test(J))  [dim 2 [1, 2]]"));
        // The net radiative flux enters the heat equation as a boundary load on T.
        assertTrue(printed.contains("weak ssr1 = (-(phys.rflux))*(test(T))"));
        assertTrue(printed.contains("field J = HEATFLUX"));
    }
}
