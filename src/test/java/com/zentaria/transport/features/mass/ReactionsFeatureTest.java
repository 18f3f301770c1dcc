package com.zentaria.transport.features.mass;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ReactionsFeatureTest {

    @Test
    void concentrationReactionsAddTheChargeOfTheRatesToThePotentialEquation() throws Exception {
        String defined = SpeciesLauncher.defined("sdim=2", "fields=c:CONCENTRATION:cA/cB",
                "features.mass.ConcentrationFeature", "R=-k*cA,k*cA");
        assertTrue(defined.contains("weak reac1 = (R).(test({cA,cB}))"), defined);
        assertTrue(defined.contains("weak reac1 = ((F_const)*(((0)+((phys.z_cA)*(phys.R_cA)))+((phys.z_cB)*(phys.R_cB))))"
                + "*(test(V))"), defined);
    }
}
