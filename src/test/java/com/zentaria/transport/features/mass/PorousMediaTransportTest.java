package com.zentaria.transport.features.mass;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PorousMediaTransportTest {

    @Test
    void mobileFluidStoresSpeciesInTheFluidAndTheSorbedPhase() throws Exception {
        String defined = SpeciesLauncher.defined("sdim=2", "fields=c:CONCENTRATION:cA",
                "features.mass.MobileFluidImmobileSolid");
        assertTrue(defined.contains("variable theta = phys.epsilon"), defined);
        assertTrue(defined.contains("weak mfis1 = ((-(((phys.theta)*(d(cA,t)))*(test(cA))))-((((phys.rhob)*(phys.KP_cA))"
                + "*(d(cA,t)))*(test(cA))))"), defined);
        // a shared dispersivity vector: the dispersion tensor takes its components
        defined = SpeciesLauncher.defined("sdim=2", "fields=c:CONCENTRATION:cA", "features.mass.MobileFluidImmobileSolid",
                "DispersionTensor=DispersivityShared", "alpha=0.1[m],0.01[m],0.01[m]");
        assertTrue(defined.contains("variable DD_cA = {((((alpha[0])*((u[0])^(2)))+((alpha[1])*((u[1])^(2))))"
                + "+((alpha[2])*((u[2])^(2))))/(norm(u)),"), defined);
    }

    @Test
    void frequencyDomainMultipliesByTheFrequencyFactor() throws Exception {
        String defined = SpeciesLauncher.defined("sdim=2", "study=frequency", "fields=c:CONCENTRATION:cA",
                "features.mass.MobileFluidImmobileSolid");
        assertTrue(defined.contains("((phys.theta)*((cA)*(frequencyFactor)))*(test(cA))"), defined);
    }
}
