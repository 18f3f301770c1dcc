/*
 * Checks the model entries that reaction features give for a species model, read through
 * SpeciesLauncher.defined. One test covers the weak terms that a concentration feature adds. The
 * other covers the per-species rate parameters that a reactions feature declares when one species
 * is taken from electroneutrality. Each assertion looks for exact text in the joined entries, so
 * any change in how an expression is printed breaks it.
 */
package com.zentaria.transport.features.mass;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ReactionsFeatureTest {

    @Test
    void concentrationReactionsAddTheChargeOfTheRatesToThePotentialEquation() throws Exception {
        // R lists one rate per species in field order, here -k*cA for cA and k*cA for cB. The
        // second assertion expects the rates summed as z times R over cA and cB, multiplied by
        // F_const and tested against V.
        String defined = SpeciesLauncher.defined("sdim=2", "fields=c:CONCENTRATION:cA/cB",
                "features.mass.ConcentrationFeature", "R=-k*cA,k*cA");
        assertTrue(defined.contains("weak reac1 = (R).(test({cA,cB}))"), defined);
        assertTrue(defined.contains("weak reac1 = ((F_const)*(((0)+((phys.z_cA)*(phys.R_cA)))+((phys.z_cB)*(phys.R_cB))))"
                + "*(test(V))"), defined);
    }

    /** The species from electroneutrality (here cC) has no rate of its own: the rate is active species by species. */
    @Test
    void theRateIsDefinedForTheActiveSpeciesOnly() throws Exception {
        // FromElectroneutrality=3 picks the third species, cC. Although R lists a third rate of 0,
        // no R_cC parameter may appear.
        String defined = SpeciesLauncher.defined("sdim=2", "Migration.Migration=0", "Convection.Convection=1",
                "fields=c:CONCENTRATION:cA/cB/cC", "features.mass.SpeciesPropertiesFeature2", "FromElectroneutrality=3",
                "features.mass.ReactionsFeature", "quantity=CONCENTRATION", "R=-k*cA,k*cA,0");
        assertTrue(defined.contains("parameter R_cA = -k*cA"), defined);
        assertTrue(defined.contains("parameter R_cB = k*cA"), defined);
        assertFalse(defined.contains("R_cC ="), defined);
    }
}
