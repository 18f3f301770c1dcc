package com.zentaria.transport.features.mass;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class ConcentratedSpeciesTest {
    /**
     * FromMassConstraint=2 makes the second species the one taken from the mass constraint, as the
     * regularized remainder test shows for wN2.
     */
    private static final String[] MODEL = {"sdim=2", "SpeciesProperties.FromMassConstraint=2",
            "Regularization.Regularization=0", "Migration.Migration=0"};

    private static String run(String diffusionModel, String fields, String feature) throws Exception {
        // copyOf pads three empty slots after the shared arguments; the feature must come last,
        // after diffusion model and fields.
        String[] args = java.util.Arrays.copyOf(MODEL, MODEL.length + 3);
        args[MODEL.length] = "DiffusionModel.DiffusionModel=" + diffusionModel;
        args[MODEL.length + 1] = fields;
        args[MODEL.length + 2] = feature;
        return SpeciesLauncher.defined(args);
    }

    @Test
    void ficksLawFluxesAreCorrectedToSumToZero() throws Exception {
        String defined = run("FicksLaw", "fields=w:MASSFRACTION:wO2/wN2", "features.mass.ConvectionDiffusionFeature");
        assertTrue(defined.contains("variable mdflux_wO2 = ((-(phys.rho))*(Df_wO2))*((grad(wO2))"), defined);
        // The correction subtracts wO2 times the sum of every species' flux, so the corrected
        // fluxes sum to zero.
        assertTrue(defined.contains("variable j_wO2 = -((wO2)*(((0)+((phys.mdflux_wO2)-(phys.Tflux__wO2)))"
                + "+((phys.mdflux_wN2)-(phys.Tflux__wN2))))"), defined);
        assertTrue(defined.contains("weak cdm1 = -(((phys.rho)*((phys.u).(grad(wO2))))*(test(wO2)))"), defined);
    }

    @Test
    void mixtureAveragedDiffusivityLeavesOutTheSpeciesItself() throws Exception {
        String defined = run("MixtureAveraged", "fields=w:MASSFRACTION:wO2/wN2/wH2O", "features.mass.DiffusionFeature2");
        // The species' own mole fraction is left out of the sum; only the other two species
        // contribute.
        assertTrue(defined.contains("variable Dm_wN2 = ((1)-(wN2))/(((0)+((phys.x_wO2)/(Dik[3])))"
                + "+((phys.x_wH2O)/(Dik[5])))"), defined);
        // DiffusionFeature2 has no convection, so no flux correction is defined.
        assertFalse(defined.contains("variable j_wO2 = -("), "no flux correction without convection: " + defined);
    }

    @Test
    void maxwellStefanFluxTakesItsSpeciesRowOfTheDiffusionMatrix() throws Exception {
        String defined = run("MaxwellStefan", "fields=w:MASSFRACTION:wO2/wN2/wH2O", "features.mass.ConvectionDiffusionFeature");
        // D_11 of three species: (w2+w3)^2/(x1 D23) + w2^2/(x2 D13) + w3^2/(x3 D12), the binary Dik row by row
        assertTrue(defined.contains("variable DE = ({(((((wN2)+(wH2O))^(2))/((phys.x_wO2)*(Dik[5])))"
                + "+(((wN2)^(2))/((phys.x_wN2)*(Dik[2]))))+(((wH2O)^(2))/((phys.x_wH2O)*(Dik[1]))),"), defined);
        // The 3x3 matrix DE is stored row by row, so the second species' row is entries 3, 4 and
        // 5.
        assertTrue(defined.contains("variable j_wN2 = (((-(phys.rho))*(wN2))*((transpose(df)).({DE[3],DE[4],DE[5]})))"), defined);
        // no migration: the driving force has no charge term
        assertFalse(defined.contains("z_wO2"), defined);
        // each species' molar mass is its own entry of the vector
        assertTrue(defined.contains("parameter M_wN2 = 0.032[kg/mol]  [dim 2 [1]]"), defined);
    }

    @Test
    void maxwellStefanDrivingForceCarriesTheMigrationOfTheChargedSpecies() throws Exception {
        // Migration on, with charges 1, 0 and -1 given in species order.
        String defined = SpeciesLauncher.defined("sdim=2", "SpeciesProperties.FromMassConstraint=2",
                "Regularization.Regularization=0", "Migration.Migration=1", "DiffusionModel.DiffusionModel=MaxwellStefan",
                "fields=w:MASSFRACTION:wO2/wN2/wH2O", "features.mass.ConvectionDiffusionFeature", "z=1,0,-1");
        assertTrue(defined.contains("parameter z_wO2 = 1  [dim 2 [1]]"), defined);
        // d_k += (-rho w_k z_k F/M_k E + w_k sum_l rho w_l z_l F/M_l E)/p, which j_k reads through df
        assertTrue(defined.contains("variable df = {((d(phys.x_wO2,x))+(((p)^(-1))*(((phys.x_wO2)-(wO2))*(d(p,x)))))"
                + "+(((p)^(-1))*((-(((phys.rho)*(wO2))*((((z_wO2)*(F_const))/(phys.M_wO2))*(E[0]))))"
                + "+((wO2)*((((0)+(((phys.rho)*(wO2))*((((z_wO2)*(F_const))/(phys.M_wO2))*(E[0]))))"), defined);
    }

    @Test
    void regularizedSolventTakesTheRemainderOfTheRegularizedFractions() throws Exception {
        String defined = SpeciesLauncher.defined("sdim=2", "SpeciesProperties.FromMassConstraint=2",
                "fields=w:MASSFRACTION:wO2/wN2/wH2O", "features.mass.RegularizationFeature");
        assertTrue(defined.contains("variable wr_wN2 = ((1)-(wr_wO2))-(wr_wH2O)"), defined);
    }

    @Test
    void equilibriumFluxCorrectionAddsTheSlaveSpeciesFluxToTheSpeciesItIsLumpedWith() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Two reactions, the second an equilibrium one, on a 1D geometry.
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "reaction.features.ReactionFeature2", "formula=A+B=>C",
                "reaction.features.ReactionFeature2", "formula=C<=>D", "rType=equil",
                "reaction.features.ReactionFeature", "geomToUse=1D", "synchronize=1"});
        String out = printed.toString();
        // C is the slave species of C<=>D: D's boundary equation carries C's flux (K row of D: 1 in C's column)
        assertTrue(out.contains("  feature eqfc1 (EquilibriumFluxCorrection)\n"
                + "    constraint eqfc1 = -(((0)+((chds1.ndflux_cC)*(-0.0)))*(test(cA)))  [dim 0 [1, 2]]"), out);
        assertTrue(out.contains("    constraint eqfc1 = -(((0)+((chds1.ndflux_cC)*(1.0)))*(test(cD)))  [dim 0 [1, 2]]"), out);
        // the slave species itself gets no correction
        assertFalse(out.contains("*(test(cC))"), out);
        // the free species' rates come from the one non-equilibrium reaction r_1 (D with its lumped C: +r_1)
        assertTrue(out.contains("feature R (Reactions)  R=0+-1.0*phys.r_1,0+-1.0*phys.r_1,"
                + "phys.KeqNum_2-phys.Keq0_2*phys.KeqDen_2,0+1.0*phys.r_1"), out);
        // dC/dt = r_1 - r_2: r_eq_2 pairs the slave C's column with cCt
        assertTrue(out.contains("variable r_eq_2 = 0+0.0*chds1.cAt+0.0*chds1.cBt+0.0*chds1.cDt+-1.0*chds1.cCt"
                + "-(0+-1.0*phys.r_1)"), out);
    }
}
