/*
 * Checks the weak terms of two volatilization boundary features through SpeciesLauncher.defined.
 * species=1,0 selects cA out of the two concentration species, so terms appear only in test(cA).
 */
package com.zentaria.transport.features.mass;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VolatilizationFeatureTest {

    @Test
    void selectedSpeciesVolatilizeThroughTheBoundaryLayer() throws Exception {
        // The expected flux is -(DG/d)*(kG*cA - cGatm), with each factor taken per species. cB is
        // not selected and gets no term.
        String defined = SpeciesLauncher.defined("sdim=2", "fields=c:CONCENTRATION:cA/cB",
                "features.mass.VolatilizationFeature", "species=1,0");
        assertTrue(defined.contains("weak nfbv1 = (-(((phys.DG_cA)/(phys.d_cA))*(((phys.kG_cA)*(cA))-(phys.cGatm_cA))))"
                + "*(test(cA))"), defined);
        assertFalse(defined.contains("test(cB)"), defined);
    }

    @Test
    void flowBoundaryInflowTermTakesTheTestFunction() throws Exception {
        // c0 gives cA an inflow value of 2 mol/m^3. The weak term is c0 times u·normal against
        // test(cA).
        String defined = SpeciesLauncher.defined("sdim=2", "fields=c:CONCENTRATION:cA/cB",
                "features.mass.FlowBoundaryVolatilizationFeature", "species=1,0", "c0=2[mol/m^3],0");
        assertTrue(defined.contains("weak fbv1 = ((phys.c0_cA)*((u).(normal)))*(test(cA))"), defined);
    }
}
