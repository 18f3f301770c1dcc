/*
 * Checks the porous-media species features through SpeciesLauncher.defined, which turns launch
 * tokens into the defined text the assertions match. The tests cover storage in fluid and sorbed
 * phases, dispersion tensors, per-species sorption types, free-flow diffusion, frequency-domain
 * scaling, gas-phase coefficients, and the Freundlich derivative.
 */
package com.zentaria.transport.features.mass;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PorousMediaTransportTest {

    @Test
    void mobileFluidStoresSpeciesInTheFluidAndTheSorbedPhase() throws Exception {
        String defined = SpeciesLauncher.defined("sdim=2", "fields=c:CONCENTRATION:cA",
                "features.mass.MobileFluidImmobileSolid");
        // The porosity theta is taken straight from epsilon.
        assertTrue(defined.contains("variable theta = phys.epsilon"), defined);
        // Storage is theta dc/dt plus rhob KP dc/dt.
        assertTrue(defined.contains("weak mfis1 = ((-(((phys.theta)*(d(cA,t)))*(test(cA))))-((((phys.rhob)*(phys.KP_cA))"
                + "*(d(cA,t)))*(test(cA))))"), defined);
        // a shared dispersivity vector: the dispersion tensor takes its components
        defined = SpeciesLauncher.defined("sdim=2", "fields=c:CONCENTRATION:cA", "features.mass.MobileFluidImmobileSolid",
                "DispersionTensor=DispersivityShared", "alpha=0.1[m],0.01[m],0.01[m]");
        // Worked: the first entry is (alpha0 u0^2 + alpha1 u1^2 + alpha2 u2^2) / |u|.
        assertTrue(defined.contains("variable DD_cA = {((((alpha[0])*((u[0])^(2)))+((alpha[1])*((u[1])^(2))))"
                + "+((alpha[2])*((u[2])^(2))))/(norm(u)),"), defined);
        // a dispersivity vector a species: each species' tensor takes its own row
        defined = SpeciesLauncher.defined("sdim=3", "fields=c:CONCENTRATION:cA/cB", "features.mass.MobileFluidImmobileSolid",
                "DispersionTensor=DispersivityIndividual", "alpha_c=1,2,3,4,5,6");
        // In 3D, six values give three per species, so cB takes 4, 5, 6.
        assertTrue(defined.contains("parameter alpha_c_cB = 4,5,6"), defined);
        assertTrue(defined.contains("variable DD_cB = {((((alpha_c_cB[0])*((u[0])^(2)))+((alpha_c_cB[1])*((u[1])^(2))))"
                + "+((alpha_c_cB[2])*((u[2])^(2))))/(norm(u)),"), defined);
    }

    @Test
    void eachSpeciesTakesItsOwnSorptionType() throws Exception {
        // Each list pairs with cA, cB and cC by position: Langmuir, Freundlich and user defined.
        String defined = SpeciesLauncher.defined("sdim=1", "axisymmetric=true", "fields=c:CONCENTRATION:cA/cB/cC",
                "features.mass.MobileFluidImmobileSolid", "SorptionType=Langmuir,Freundlich,UserDefined",
                "KL=2[m^3/mol],0,0", "cPmax=1[mol/kg],0,0", "KF_1=3e-3", "NF=0,0.8,0", "KP=0,0,5e-4");
        // Langmuir: KL cPmax c / (KL c + 1).
        assertTrue(defined.contains("variable cP_cA = (((KL_cA)*(cPmax_cA))*(cA))/(((KL_cA)*(cA))+(1))"), defined);
        assertTrue(defined.contains("variable cP_cB = (KF_1)*((abs(cB))^(NF_cB))"), defined);
        assertTrue(defined.contains("variable cP_cC = (KP_cC)*(cC)"), defined);
        // Langmuir must not fall back to the linear KP form.
        assertFalse(defined.contains("cP_cA = (KP_cA)*(cA)"), defined);
    }

    @Test
    void freeFlowDiffusesEachSpeciesByItsFluidDiffusionCoefficient() throws Exception {
        // DF_1 sets cB, counting species from 0.
        String defined = SpeciesLauncher.defined("sdim=2", "fields=c:CONCENTRATION:cA/cB", "features.mass.FreeFlowFeature",
                "quantity=CONCENTRATION", "variable=util.MassTransportDB.Var.DF", "DF_1=2e-9[m^2/s]");
        assertTrue(defined.contains("variable DF_cB = 2e-9[m^2/s]"), defined);
        // The isotropic tensor is the 3 by 3 identity times DF.
        assertTrue(defined.contains("variable D_cB = ({1,0,0,0,1,0,0,0,1})*(phys.DF_cB)"), defined);
        assertTrue(defined.contains("variable dflux_cA = -((phys.D_cA).(grad(cA)))"), defined);
        assertTrue(defined.contains("weak ff1 = (-((d(cB,t))*(test(cB))))-(((phys.D_cB).(grad(cB))).(test(grad(cB))))"), defined);
        assertTrue(defined.contains("variable N_cA = (phys.dflux_cA)+(phys.cflux_cA)"), defined);
    }

    @Test
    void frequencyDomainMultipliesByTheFrequencyFactor() throws Exception {
        String defined = SpeciesLauncher.defined("sdim=2", "study=frequency", "fields=c:CONCENTRATION:cA",
                "features.mass.MobileFluidImmobileSolid");
        // The frequency study replaces d(c,t) with c times frequencyFactor.
        assertTrue(defined.contains("((phys.theta)*((cA)*(frequencyFactor)))*(test(cA))"), defined);
    }

    @Test
    void gasPhaseDiffusionTakesEachSpeciesOwnCoefficient() throws Exception {
        String defined = SpeciesLauncher.defined("sdim=2", "study=transient", "fields=c:CONCENTRATION:cA/cB",
                "features.mass.MobileLiquidImmobileSolidAndGas", "theta=0.25", "DG_0=1e-5[m^2/s]", "DG_1=2e-5[m^2/s]",
                "kG=0.1,0.2");
        // DG_0 and DG_1 go to cA and cB in order.
        assertTrue(defined.contains("parameter DG_cA = 1e-5[m^2/s]"), defined);
        assertTrue(defined.contains("parameter DG_cB = 2e-5[m^2/s]"), defined);
    }

    /** Freundlich: the derivative of the sorbed concentration takes |c|, as the sorbed term does (no NaN below zero). */
    @Test
    void freundlichDerivativeTakesTheAbsoluteConcentration() throws Exception {
        String defined = SpeciesLauncher.defined("sdim=2", "fields=c:CONCENTRATION:cA",
                "features.mass.MobileFluidImmobileSolid", "SorptionType=Freundlich", "KF_0=3e-3", "NF=0.8");
        // This is the derivative of KF |c|^NF: NF KF |c|^(NF - 1).
        assertTrue(defined.contains("variable KP_cA = ((NF_cA)*(KF_0))*((abs(cA))^((NF_cA)-(1)))"), defined);
    }
}
