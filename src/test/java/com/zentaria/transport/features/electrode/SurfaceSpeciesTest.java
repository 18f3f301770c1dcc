/*
 * Checks the weak terms of the electrode surface-species features. Each test launches a 2D model
 * whose surface field cs splits into species csA and csB, then joins the returned entries into
 * text. Printed output is discarded, and only the entries are matched.
 */
package com.zentaria.transport.features.electrode;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class SurfaceSpeciesTest {

    private static String run(String... feature) throws Exception {
        // The two fixed model tokens go first, with the feature tokens copied after them.
        String[] args = new String[feature.length + 2];
        args[0] = "sdim=2";
        args[1] = "fields=cs:SURFACECONCENTRATION:csA/csB";
        System.arraycopy(feature, 0, args, 2, feature.length);
        return new Run(new PrintStream(new ByteArrayOutputStream(), true)).run(args).getEntries().stream()
                .map(Object::toString).collect(Collectors.joining("\n"));
    }

    @Test
    void surfaceConcentrationTakesTheInwardFluxOfTheSelectedSurfaceSpecies() throws Exception {
        // The per-species lists pair with csA and csB by position. The assertions show that only
        // csB gets an inward flux term.
        String defined = run("features.electrode.SurfaceConcentration", "species=0,1", "N0=0,1e-6[mol/m/s]");
        // The second argument puts the whole defined text into any failure message.
        assertTrue(defined.contains("(N0_csB)*(test(csB))"), defined);
        assertFalse(defined.contains("test(csA)"), defined);
    }

    @Test
    void electrodeCurrentProducesSurfaceSpeciesInProportionToTheCurrent() throws Exception {
        String defined = run("features.electrode.SurfaceConcentrationContribution");
        // the current is the feature's own input of the current density
        assertTrue(defined.contains("weak rc1 = -((((Vis)/((F_const)*(nm))).(test({csA,csB})))*(iloc))"), defined);
    }

    @Test
    void bulkSpeciesGrowAtTheirReactionRateAndTakeTheirShareOfTheDepositVolume() throws Exception {
        // the interface's two fields: the surface species (cs) and the bulk species (csb)
        String defined = new Run(new PrintStream(new ByteArrayOutputStream(), true)).run(new String[]{"sdim=2",
                "fields=cs:SURFACECONCENTRATION:csA/csB,csb:SURFACECONCENTRATION:cbM",
                "features.electrode.SurfaceConcentrationFeature"}).getEntries().stream()
                .map(Object::toString).collect(Collectors.joining("\n"));
        // Each bulk species' deposit volume is its reaction rate divided by its density.
        assertTrue(defined.contains("variable vb_cbM = (rb_cbM)/(phys.rho_cbM)"), defined);
        // The bulk rate vector Rb is tested against the bulk species of csb, here only cbM.
        assertTrue(defined.contains("weak reac1 = (Rb).(test({cbM}))"), defined);
    }
}
