package com.zentaria.transport.features.heat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

/** The heat jobs J36-J38 (layers and shells, out-of-plane, porous media), through the launcher. */
class HeatLayersAndPorousJobsTest {

    private static String run(String... args) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(args);
        return printed.toString();
    }

    @Test
    void highlyConductiveLayerConductsAlongTheLayerAndFixesTheTemperatureOfItsPoints() throws Exception {
        String printed = run("sdim=2", "features.HighlyConductiveLayerFeature", "ds=1[mm]");
        assertTrue(printed.contains("variable k_eff = {ks}  [dim 1 [1, 2, 3, 4]]"));
        assertTrue(printed.contains("weak hcl1 = (-(((phys.k_eff)*(grad(T))).(grad(test(T)))))*((1)*(phys.ds))"));
        assertTrue(printed.contains("constraint ptemp1 = (T)-(phys.T0)  [dim 0 [1, 2, 3, 4]]"));
    }

    @Test
    void thinResistiveLayerCarriesTheJumpFluxFromTheUpToTheDownSide() throws Exception {
        assertTrue(run("sdim=2", "features.ThinResistiveLayerFeature", "d_s=2[mm]", "k_s=0.1").contains(
                "weak ttrl1 = ((((up(T))-(down(T)))/(d_s))*(k_s))*((test(down(T)))-(test(up(T))))"));
        // two layers: their thicknesses add, their resistances d/k too
        assertTrue(run("sdim=3", "features.ThinResistiveLayerFeature", "@1,2", "MultipleLayersStructure=1",
                "NumberOfLayers=2", "d_s1=1[mm]", "k_s1=0.2", "d_s2=3[mm]", "k_s2=0.05").contains("weak ttrl1 = ((((up(T))"
                + "-(down(T)))/((d_s1)+(d_s2)))*(((d_s1)+(d_s2))/(((d_s1)/(k_s1))+((d_s2)/(k_s2)))))"));
    }

    @Test
    void shellEdgeHeatSourceIsAWeakSourceNotAConstraint() throws Exception {
        String printed = run("sdim=2", "features.heat.ShellEdgeHeatSourceFeature", "qe=3");
        assertTrue(printed.contains("weak shehs1 = (qe)*(test(T))"));
        assertFalse(printed.contains("constraint shehs1"));
    }

    @Test
    void outOfPlaneFluxAndRadiationOnBothSidesOfA2dDomain() throws Exception {
        assertTrue(run("sdim=2", "features.OutOfPlaneHeatFlux")
                .contains("weak ophf1 = ((phys.q0_d_ophf1)+(phys.q0_u_ophf1))*(test(T))"));
        String radiation = run("sdim=2", "features.OutOfPlaneRadiationFeature");
        assertTrue(radiation.contains("variable rflux_u = ((sigma_const)*(epsilonu))*(((Tambu)^(4))-((T)^(4)))"));
        assertTrue(radiation.contains("weak oprd1 = restrict((phys.rflux_d)*(test(T)))"));
    }

    @Test
    void porousMatrixAveragesTheSolidAndTheFluid() throws Exception {
        String printed = run("sdim=2", "features.heat.PorousMatrix");
        assertTrue(printed.contains("variable k_eq = ((theta_p)*(phys.k_p))+(((1)-(theta_p))*(phys.k))"));
        assertTrue(printed.contains("sub-features: [ThermalDispersionFeature, ImmobileFluidFeature, GeothermalHeating]"));
        // a sub-feature named after its parent takes the values given there (the third, here)
        assertTrue(run("sdim=2", "features.heat.PorousMatrix", "features.GeothermalHeating",
                "DistributionType=ExponentialDistribution").contains("*(exp((z_geo)/(h_geo)))"));
    }

    @Test
    void extendedPorousMatrixTakesThePowerLawOfTheActiveSolidsOnly() throws Exception {
        String printed = run("sdim=2", "PorousMatrixModel.PorousMatrixModelType=Extended", "features.heat.PorousMatrix",
                "EffectiveConductivity=PowerLaw", "NumberOfSolids=2");
        assertTrue(printed.contains("variable k_eq = (try_catch(phys.k_eqif,(((((0)+((theta_p1)*(phys.k_p1)))"
                + "+((theta_p2)*(phys.k_p2)))/(((0)+(theta_p1))+(theta_p2)))^(((0)+(theta_p1))+(theta_p2)))"
                + "*((phys.k)^((1)-(((0)+(theta_p1))+(theta_p2))))))+(try_catch(phys.k_disp,0))"));
        assertFalse(printed.contains("(theta_p3)"));
    }

    @Test
    void layerPairAndContinuityCoupleEachSideToTheOtherAndPorousMediaDropThePressureWork() throws Exception {
        String layer = run("sdim=2", "features.heat.ThinThermallyResistiveLayerPair", "d_s=2[mm]", "k_s=0.1");
        assertTrue(layer.contains("weak pttrl1 = ((((src2dst_pttrl1(T))-(T))/(d_s))*(k_s))*(test(T))"));
        assertTrue(layer.contains("weak pttrl1 = ((((dst2src_pttrl1(T))-(T))/(d_s))*(k_s))*(test(T))"));
        String continuity = run("sdim=2", "features.heat.ContinuityHeatCoupling");
        assertTrue(continuity.contains("variable Tjump_cont1 = (T)-(src2dst_cont1.T)"));
        assertTrue(continuity.contains("variable Tjump_cont1 = (T)-(dst2src_cont1.T)"));
        assertTrue(continuity.contains("variable pjump_cont1 = (phys.pA)-(src2dst_cont1.phys.pA)"));
        assertFalse(run("sdim=2", "HeatTransferInPorousMedia.HeatTransferInPorousMedia=1",
                "features.heat.ContinuityHeatCoupling").contains("pjump"));
    }
}
