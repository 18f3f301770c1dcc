/*
 * Runs the heat transfer features through the launcher with an argument list and checks the
 * printed text for the expected weak terms, variables, parameters and messages. Each test builds
 * its arguments, calls run, and tests for substrings with assertTrue or assertFalse. Several tests
 * call run more than once, changing one setting, to compare the two outputs. Each call gets its
 * own buffer and launcher, so no output carries over from one run to the next.
 */
package com.zentaria.transport.features;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

/** The heat transfer jobs J31-J35 and J41, through the launcher. */
class HeatTransferJobsTest {

    /**
     * Creates a new buffer and launcher on every call, so a result holds only the text of this
     * run. The model that Run.run returns is discarded, so these tests can check printed text
     * only. The bytes are decoded with the platform's default charset.
     */
    private static String run(String... args) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(args);
        return printed.toString();
    }

    @Test
    void solidConductsAndStoresHeatAndItsTranslationalMotionFeedsTheStabilizationResidual() throws Exception {
        String printed = run("sdim=2", "study=transient", "features.SolidHeatTransferFeature");
        // Conduction enters with a minus sign as the effective conductivity times grad(T) dotted
        // with grad(test(T)).
        assertTrue(printed.contains("weak solid1 = (-(((phys.k_eff)*(grad(T))).(grad(test(T)))))"));
        assertTrue(printed.contains("weak solid1 = (-(((phys.C_eff)*(d(T,t)))*(test(T))))"));
        assertTrue(printed.contains("field T = TEMPERATURE"));
        // The three sub-feature names must appear in exactly this order, because the whole
        // bracketed list is matched as one substring.
        assertTrue(printed.contains("sub-features: [TranslationalMotionFeature, PressureWorkFeature, OpaqueFeature]"));
        // conduction and convection shares of the residual that streamline diffusion weighs
        assertTrue(printed.contains("variable res_T = -(div((phys.k_eff)*(grad(T))))"));
        // The convective share scales u.grad(T) by the product W*j rather than by a single density
        // and heat capacity symbol.
        assertTrue(printed.contains("variable res_T = ((phys.W)*(phys.j))*((phys.u).(grad(T)))"));
        // the solid's pressure work is -T dp/dt
        assertTrue(printed.contains("weak pw1 = (-((T)*(d(p,t))))*(test(T))"));
    }

    @Test
    void theSolidsMaterialPropertiesAreItsPropertyDefinitions() throws Exception {
        // The expected value of k is the bare name k, on domain 1 of dimension 2. The second
        // argument to assertTrue prints the whole output when the check fails.
        String printed = run("sdim=2", "study=transient", "features.SolidHeatTransferFeature");
        // the conductivity comes from the material, read as its name
        assertTrue(printed.contains("parameter k = k  [dim 2 [1]]"), printed);
    }

    @Test
    void theProjectionMethodDisplaysTheTimeDerivativeOfTheTransientStepItIsASpecialCaseOf() throws Exception {
        // Each doubled backslash in the Java literal is one backslash in the printed LaTeX. The
        // bold term is the time derivative of the transient step that the projection study
        // displays.
        String printed = run("sdim=2", "study=proj", "features.SolidHeatTransferFeature", "k=3");
        assertTrue(printed.contains("  \\mathbf{\\rho C_{\\textrm{p}}\\frac{\\partial T}{\\partial t}}+ "), printed);
    }

    /**
     * Three separate runs are made: a laminar fluid, one with RANS set on the turbulence property,
     * and an axisymmetric swirl flow whose expected velocity vector takes u_phi as its middle
     * component.
     */
    @Test
    void fluidAddsViscousHeatingAndTheFullPressureWork() throws Exception {
        // The resource argument names the model resource that the fluid feature reads.
        String printed = run("sdim=2", "features.FluidHeatTransferFeature",
                "resource=util.HeatDB.Res.FluidHeatTransferModel");
        assertTrue(printed.contains("weak fluid1 = -((((phys.W)*(phys.j))*((grad(T)).(phys.u)))*(test(T)))"));
        assertTrue(printed.contains("weak vh1 = (phys.visc_heat)*(test(T))"));
        assertTrue(printed.contains("variable pres_work = ((d(phys.pA,t))+((phys.u)*(grad(phys.pA))))*((T)*(phys.alphap))"));
        // no RANS model: the turbulent viscosity stays out of the viscous heating
        assertFalse(printed.contains("variable visc_heat = (((mu)+(phys.muT))"));
        // RANS on the flow's turbulence property adds the turbulent viscosity
        assertTrue(run("sdim=2", "TurbulenceProperty.TurbulenceModelType=RANS", "features.FluidHeatTransferFeature",
                "resource=util.HeatDB.Res.FluidHeatTransferModel").contains("variable visc_heat = (((mu)+(phys.muT))"));
        // axisymmetric swirl flow: the azimuthal velocity joins the in-plane components
        assertTrue(run("sdim=2", "axisymmetric=true", "SwirlFlow=1", "features.FluidHeatTransferFeature",
                "resource=util.HeatDB.Res.FluidHeatTransferModel", "u=l", "features.ViscousHeatingFeature", "SwirlFlow=1",
                "u_phi=2").contains("variable u = {phys.u[0],u_phi,phys.u[2]}"));
    }

    @Test
    void lowMachPressureWorkDropsTheConvectivePressureTerm() throws Exception {
        // The low Mach formulation is given as the pressure work feature's own setting, with
        // flag=true, and no fluid feature is created.
        String printed = run("sdim=2", "features.PressureWorkFeature", "flag=true",
                "PressureWorkFormulation=LowMachFormulation");
        // The convective pressure term hfPW is defined as the literal 0 rather than being left
        // undefined.
        assertTrue(printed.contains("variable hfPW = 0"));
        assertTrue(printed.contains("variable pres_work = (d(phys.pA,t))*((T)*(phys.alphap))"));
    }

    @Test
    void heatSourcesOnDomainsAndBoundaries() throws Exception {
        // The heat source value stays the symbol Q in the weak term; its number and unit are not
        // inlined.
        assertTrue(run("sdim=2", "features.HeatSourceFeature", "Q=1e3[W/m^3]")
                .contains("weak hs1 = (Q)*(test(T))"));
        assertTrue(run("sdim=2", "features.BioheatFeature")
                .contains("weak bh1 = ((((phys.rhobl)*(phys.Cb))*(phys.omegab))*((phys.Tb)-(T)))*(test(T))"));
        // With the total boundary power type, the 5 W are spread over the boundary measure vol.
        // For example, a boundary set measuring 2 gives 2.5 per unit measure.
        String total = run("sdim=2", "features.heat.BoundaryHeatSourceFeature", "resource=util.HeatDB.Res.BoundaryHeatSource",
                "variable=util.HeatDB.Var.Qb", "dim=1", "heatSourceType=TotalBoundaryPower", "Pbtot=5[W]");
        // The variable and the weak term both hold the same quotient Pbtot/vol.
        assertTrue(total.contains("variable Qbtot = (Pbtot)/(vol)"));
        assertTrue(total.contains("weak bhs1 = ((Pbtot)/(vol))*(test(T))"));
        // a boundary heat source takes its own input of the heat flux
        assertTrue(run("sdim=2", "features.heat.HeatSourceFeature2", "@1,3", "resource=util.HeatDB.Res.BoundaryHeatSource",
                "licences=HEAT_TRANSFER", "Qb=50").contains("weak bhs1 = (Qb)*(test(T))  [dim 1 [1, 3]]"));
    }

    @Test
    void aTotalPowerInAnAxisymmetricModelIsSpreadOverTheRevolvedVolume() throws Exception {
        // Each point of the cross-section is weighted by the revolution length 2*pi*x. A point at
        // x = 0.5 counts about 3.14 times its area, so Ptot = 3 W is divided by the revolved
        // volume rather than the planar area.
        assertTrue(run("sdim=2", "axisymmetric=true", "features.HeatSourceFeature", "heatSourceType=TotalPower", "Ptot=3[W]")
                .contains("variable vol_hs1 = integrate((1)*(2*pi*x))"));
    }

    @Test
    void inwardHeatFluxAndNaturalConvectionCooling() throws Exception {
        // With h = 10, Text = 300 K and T = 310 K, q0 = 10*(300-310) = -100, a flux leaving the
        // domain.
        assertTrue(run("sdim=2", "features.HeatFluxBoundaryFeature", "HeatFluxType=InwardHeatFlux", "h=10",
                "Text=300[K]").contains("variable q0_hf1 = (h)*((Text)-(T))"));
        String cooling = run("sdim=2", "features.ConvectiveCooling", "HeatTransferCoefficientType=ExtNaturalConvection",
                "ExtNaturalConvectionType=HorizontalPlateUp", "Ldia=0.1[m]");
        // The natural convection coefficient is the external fluid's conductivity over Ldia,
        // wrapped in nojac so that it adds no Jacobian contribution. Only the prefix of the
        // correlation is checked.
        assertTrue(cooling.contains("variable h_cc1 = nojac(((kExtFluid_cc1)/(Ldia))"));
        // The cooling term reads the feature's own coefficient and external temperature through
        // the phys prefix.
        assertTrue(cooling.contains("weak cc1 = ((phys.h_cc1)*((phys.Text_cc1)-(T)))*(test(T))"));
        // a user-defined coefficient: no correlation of a geometry that the feature does not declare
        assertTrue(run("sdim=2", "features.ConvectiveCooling", "@2,4", "h=25", "Text=280[K]")
                .contains("variable ccflux = ((-((h_cc1)*((Text_cc1)-(T))))*(1))*(1)  [dim 1 [2, 4]]"));
    }

    @Test
    void forcedConvectionOverWaterUsesTheLowTemperaturePieceBelowTheJunctionAndThePlateAverage() throws Exception {
        // With T = Text = 300 K, the film temperature is (300+300)/2 = 300. The step argument is
        // then -(300-413.15) = 113.15, which is positive, so the low temperature polynomial is the
        // one weighted.
        String printed = run("sdim=2", "features.ConvectiveCooling", "HeatTransferCoefficientType=ExtForcedConvection",
                "ExternalFluidType=Water", "Lpl=0.1[m]", "Uext=1[m/s]");
        // the viscosity polynomial fitted below 413.15 K is weighted by a step that is 1 below that temperature
        assertTrue(printed.contains("(flc1hs(-((((T)+(Text_cc1))/(2))-(413.15)),10))*(((((((1.3799566804E+00)"));
        // plate-averaged laminar Nusselt number: twice the local Churchill-Ozoe factor
        assertTrue(printed.contains("((kExtFluid_cc1)/(Lpl))*(0.6774)"));
    }

    @Test
    void surfaceToAmbientRadiationOnAPlainBoundaryHasNoLayerThickness() throws Exception {
        String printed = run("sdim=2", "features.SurfaceToAmbientRadiationFeature", "Tamb=300[K]");
        // The ambient temperature 300[K] is inlined as a value rather than referenced by name, and
        // it is raised to the fourth power against T^4.
        assertTrue(printed.contains("weak sar1 = (((phys.epsilon_rad)*(sigma_const))*(((300[K])^(4))-((T)^(4))))*(test(T))"));
        // the emissivity that the feature's material property input defines is the material's
        assertTrue(printed.contains("parameter epsilon_rad = epsilon_rad"));
    }

    @Test
    void isotropicDiffusionIsTheProductOfTuningParameterMeshSizeAndConvection() throws Exception {
        // The isotropic diffusion setting comes before the fluid feature in the argument list.
        String printed = run("sdim=2", "features.heat.InconsistentStabilization", "HeatIsotropicDiffusion=1",
                "features.FluidHeatTransferFeature", "resource=util.HeatDB.Res.FluidHeatTransferModel");
        // With no tuning value given, delidht is 0.25.
        assertTrue(printed.contains("variable delidht = 0.25"));
        // The artificial diffusion is delidht times the mesh size h_spatial times the norm of the
        // convective velocity W*j*u, applied as an isotropic grad(T).grad(test(T)) term.
        assertTrue(printed.contains("-((((phys.delidht)*(h_spatial))*(norm(((phys.W)*(phys.j))*(phys.u))))"
                + "*((grad(T)).(grad(test(T)))))"));
        // the consistent stabilization of the interface adds streamline and crosswind diffusion as its check boxes say
        String[] args = {"sdim=2", "features.heat.HeatConsistentStabilizationFeature", "heatCrosswindDiffusion=1",
                "heatStreamlineDiffusion=1", "features.FluidHeatTransferFeature", "resource=util.HeatDB.Res.FluidHeatTransferModel"};
        // The array is reused: indices 2 and 3 hold the crosswind and streamline check boxes, so
        // the second run differs only in those two settings.
        assertTrue(run(args).contains("weak fluid2 = phys.crosswind"));
        args[2] = "heatCrosswindDiffusion=0";
        args[3] = "heatStreamlineDiffusion=0";
        printed = run(args);
        // Neither stabilization term may appear once both boxes are 0; the assertion fails if
        // either one is found.
        assertFalse(printed.contains("weak fluid2 = phys.crosswind") || printed.contains("weak fluid2 = phys.streamline"));
    }

    @Test
    void turbulentPrandtlNumberThatTheSettingChoosesGivesTheTurbulentConductivity() throws Exception {
        String user = run("sdim=2", "TurbulenceProperty.TurbulenceModelType=RANS", "features.heat.HeatTurbulenceSettings",
                "ThermalTurbType=UserDefPrt", "Prt=0.9", "features.FluidHeatTransferFeature",
                "resource=util.HeatDB.Res.FluidHeatTransferModel");
        // A user-defined turbulent Prandtl number of 0.9 appears as a plain variable.
        assertTrue(user.contains("variable Prt = 0.9"), user);
        // The turbulent conductivity is j*muT/Prt, so with Prt = 0.9 it is j*muT/0.9.
        assertTrue(user.contains("variable kappaT = ((phys.j)*(phys.muT))/(Prt)"), user);
        assertTrue(user.contains("variable turbflux = -((phys.kappaT)*(grad(T)))"), user);
        // kappaT is added to k along the identity tensor {1,0,0,0,1,0,0,0,1}, so all three
        // diagonal conductivities grow by the same amount.
        assertTrue(user.contains("variable k_eff = (k)+(({1,0,0,0,1,0,0,0,1})*(phys.kappaT))"), user);
        // With no ThermalTurbType given, Prt follows the Kays-Crawford expression. Only its
        // opening, which ends at the minus sign, is checked.
        String kaysCrawford = run("sdim=2", "TurbulenceProperty.TurbulenceModelType=RANS",
                "features.heat.HeatTurbulenceSettings", "features.FluidHeatTransferFeature",
                "resource=util.HeatDB.Res.FluidHeatTransferModel");
        assertTrue(kaysCrawford.contains("variable Prt = inv(((inv((0.85)*(2)))+(((((phys.j)*(phys.muT))/(phys.k))*(0.3))"
                + "/(sqrt(0.85))))-"), kaysCrawford);
        // a laminar fluid keeps its own conductivity
        String laminar = run("sdim=2", "features.heat.HeatTurbulenceSettings", "ThermalTurbType=UserDefPrt", "Prt=0.9",
                "features.FluidHeatTransferFeature", "resource=util.HeatDB.Res.FluidHeatTransferModel");
        // Two spaces and the bracket right after k show that k_eff is k alone, and kappaT must not
        // appear anywhere in the output.
        assertTrue(laminar.contains("variable k_eff = k  [") && !laminar.contains("kappaT"), laminar);
    }

    @Test
    void turbulenceSettingsRejectOutOfPlaneWithSurfaceToSurfaceRadiation() throws Exception {
        // the host shows the handler's error and keeps the old value
        assertTrue(run("sdim=2", "ShallowChannelOutOfPlaneProperty.ShallowChannelOutOfPlaneProperty=1",
                "SurfaceToSurfaceRadiation.SurfaceToSurfaceRadiation=1", "features.heat.HeatTurbulenceSettings",
                "TurbulenceProperty=1").contains("error It is not possible to combine out-of-plane heat transfer with"
                + " surface-to-surface radiation: TurbulenceProperty=1 refused"));
    }
}
