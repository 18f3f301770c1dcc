/*
 * Runs the boundary features of mass transport through the launcher and checks the entries they
 * define. Most tests read SpeciesLauncher.defined; the inflow and outflow test reads the printed
 * log instead. Per-species settings are comma lists in field order, and species is a 0/1
 * selection. For example, species=1,0 with cA/cB keeps cA and drops cB, which each assertFalse on
 * test(cB) confirms. Pair features such as the thin barrier and species flux are checked on both
 * the source and the destination side.
 */
package com.zentaria.transport.features.mass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class SpeciesBoundaryFeaturesTest {
    /**
     * Two concentration species, cA and cB, of field c. Their order decides which entry of a list
     * such as species=1,0 or N0=...,0 belongs to which species.
     */
    private static final String TWO_SPECIES = "fields=c:CONCENTRATION:cA/cB";

    @Test
    void fluxBoundaryAddsTheInwardFluxOfTheSelectedSpecies() throws Exception {
        // N0 gives one inward flux per species. Only cA is selected, so the flux appears in
        // test(cA) and no term in test(cB) is emitted.
        String defined = SpeciesLauncher.defined("sdim=2", TWO_SPECIES, "features.mass.FluxBoundary", "species=1,0",
                "N0=1e-3[mol/m^2/s],0");
        assertTrue(defined.contains("weak flux1 = (N0_cA)*(test(cA))"), defined);
        assertFalse(defined.contains("test(cB)"), defined);
    }

    @Test
    void externalForcedConvectionAddsTheMassTransferFluxWithOrWithoutConvection() throws Exception {
        // The same boundary is run with convection off and on, and the same kc*(cb-c) term is
        // expected both times. With migration on, the external forced convection term does not
        // depend on the convection switch.
        for (String convection : new String[]{"0", "1"}) {
            String defined = SpeciesLauncher.defined("sdim=2", "Migration.Migration=1", "Convection.Convection=" + convection,
                    "fields=c:CONCENTRATION:cA/cB/cC", "features.mass.ConvectionMigrationFluxFeature", "@2", "species=1,1,0",
                    "FluxType=ExternalForcedConvection", "kc=1e-4[m/s],2e-4[m/s],0", "cb=10[mol/m^3],5[mol/m^3],0");
            assertTrue(defined.contains("weak flux1 = ((phys.kc_cA)*((phys.cb_cA)-(cA)))*(test(cA))"), defined);
            // cC has a 0 in species, so it gets no term. This flux type also adds no constraint.
            assertFalse(defined.contains("test(cC)") || defined.contains("constraint"), defined);
        }
        // Without a FluxType argument, the same feature yields the N0 inward flux and no kc term.
        String inward = SpeciesLauncher.defined("sdim=2", "fields=c:CONCENTRATION:cA/cB",
                "features.mass.ConvectionMigrationFluxFeature", "species=1,0", "N0=1,0");
        assertTrue(inward.contains("weak flux1 = (N0_cA)*(test(cA))"), inward);
        assertFalse(inward.contains("kc_cA)*("), inward);
    }

    @Test
    void inflowAndOutflowAreActiveWithConvectionOrMigration() throws Exception {
        // With migration off, the active flag of the ConvectionMigrationCheck follows the
        // convection switch. It is true for 1 and false for 0.
        for (String convection : new String[]{"0", "1"}) {
            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            new Run(new PrintStream(printed, true)).run(new String[]{"sdim=2", "Migration.Migration=0",
                    "Convection.Convection=" + convection, TWO_SPECIES, "features.mass.InflowBoundary", "@1", "species=1,1",
                    "c0=1[mol/m^3],2[mol/m^3]", "features.mass.OutflowFeature", "@2"});
            String condition = "condition ConvectionMigrationCheck needs [Convection, Migration], active: "
                    + convection.equals("1");
            // Counts whole-line matches in the log. The expected 2 is one line for the inflow on
            // @1 and one for the outflow on @2.
            assertEquals(2, printed.toString().lines().filter(condition::equals).count(), printed.toString());
        }
    }

    @Test
    void noFluxHoldsForAllSpeciesOrForTheSelectedOnes() throws Exception {
        // Without allSpecies, the species list is not applied: cbf variables exist for both cA and
        // cB even though species=1,0.
        String all = SpeciesLauncher.defined("sdim=2", TWO_SPECIES, "features.mass.NoFluxFeature", "species=1,0");
        assertTrue(all.contains("variable cbf_cA") && all.contains("variable cbf_cB"), all);

        // allSpecies=ApplyFor makes the selection count, so only cA keeps its cbf variable.
        String selected = SpeciesLauncher.defined("sdim=2", TWO_SPECIES, "features.mass.NoFluxFeature",
                "allSpecies=ApplyFor", "species=1,0");
        assertTrue(selected.contains("variable cbf_cA"), selected);
        assertFalse(selected.contains("variable cbf_cB"), selected);
    }

    @Test
    void fluxDiscontinuitySkipsTheSpeciesNotSelected() throws Exception {
        // species=0,1 selects only cB. Both its velocity-jump term and its N0 flux appear, and
        // nothing is tested against cA.
        String defined = SpeciesLauncher.defined("sdim=2", TWO_SPECIES, "features.mass.FluxDiscontinuityFeature",
                "species=0,1");
        // the side's suffix is on the velocity's name
        assertTrue(defined.contains("weak fd1 = (((cB)*(((udown)*(1))-((uup)*(1)))).(normal))*(test(cB))"), defined);
        assertTrue(defined.contains("(N0_cB)*(test(cB))"), defined);
        assertFalse(defined.contains("test(cA)"), defined);
    }

    @Test
    void thinDiffusionBarrierDrivesEachSideByTheJumpAcrossTheLayer() throws Exception {
        // The expected term takes the value mapped from the other side minus the local value,
        // divides by ds and multiplies by the species' Ds. cA is checked on the
        // source-to-destination side and cB on the other side.
        String defined = SpeciesLauncher.defined("sdim=2", TWO_SPECIES, "features.mass.ThinDiffusionBarrier",
                "ds=1e-6[m]", "Ds=1e-9[m^2/s]");
        // a pair feature is on boundaries
        assertTrue(defined.contains("weak ptdb1 = ((((cAsrc2dst_ptdb1)-(cA))/(ds))*(phys.Ds_cA))*(test(cA))  [dim 1 [1, 2, 3, 4]]"), defined);
        assertTrue(defined.contains("weak ptdb1 = ((((cBdst2src_ptdb1)-(cB))/(ds))*(phys.Ds_cB))*(test(cB))"), defined);
    }

    @Test
    void speciesFluxCouplesEachSpeciesBetweenBothSidesOfThePair() throws Exception {
        // Each species is mapped both ways across the pair. cjump_cA appears once with src2dst and
        // once with dst2src, so each side sees its own jump.
        String defined = SpeciesLauncher.defined("sdim=2", TWO_SPECIES, "features.mass.SpeciesFluxFeature");
        assertTrue(defined.contains("variable cjump_cA = (cA)-(src2dst_SpeciesFluxFeature1(cA))"), defined);
        assertTrue(defined.contains("variable cjump_cA = (cA)-(dst2src_SpeciesFluxFeature1(cA))"), defined);
        assertTrue(defined.contains("variable cjump_cB = (cB)-(dst2src_SpeciesFluxFeature1(cB))"), defined);
    }

    @Test
    void speciesFluxUpwindsTheNonConservativeConvectionWithTheVelocity() throws Exception {
        // The if chooses the side by the sign of mesh.normal·u, and only that side takes
        // cA*(u·normal).
        String defined = SpeciesLauncher.defined("sdim=2", TWO_SPECIES, "features.mass.SpeciesFluxFeature");
        // the upwind side carries c u.n, the velocity alone
        assertTrue(defined.contains("if(((mesh.normal).(u))>(0),(cA)*((u).(mesh.normal)),"), defined);
    }

    @Test
    void diffusionBoundaryTakesTheDensityTimesTheFickDiffusivity() throws Exception {
        // With a mass-fraction field and Fick's law, the normal diffusive flux is rho times Df_wA
        // times grad(wA).
        String defined = SpeciesLauncher.defined("sdim=2", "fields=w:MASSFRACTION:wA",
                "DiffusionModel.DiffusionModel=FicksLaw", "features.mass.DiffusionBoundary");
        assertTrue(defined.contains("variable Dgradcn_wA = ((mesh.normal).((((phys.rho)*(phys.Df_wA))*(grad(wA)))"), defined);
    }
}
