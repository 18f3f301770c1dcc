/*
 * Runs the launcher with a physics interface, feature classes and key=value settings, captures
 * what it prints, and checks the surface-reaction text it produces: rate expressions, enthalpy
 * sums, per-species surface rates, weak terms, site balances and the Arrhenius form. Each test
 * builds its own buffer and launcher, so no state passes between tests. The first test reuses one
 * buffer for two runs and resets it in between. Every check is a substring match, so expected
 * strings must agree character for character, blanks and parentheses included.
 */
package com.zentaria.transport.reaction.features;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class SurfaceReactionFeature2Test {

    @Test
    void aSurfaceReactionGivesItsSpeciesSurfaceRates() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The PrintStream flushes automatically, so the printed text is in the byte buffer by the
        // time toString reads it.
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "reaction.features.SurfaceReactionFeature2", "formula=A(s)+B=>C(s)"});
        String out = printed.toString();

        // Each concentration is raised to minus its order. Reactants A and B have coefficient -1,
        // giving ^--1, and product C has order zero in the forward rate, giving ^-0. The two
        // trailing blanks are part of the matched text.
        assertTrue(out.contains("variable q_1 = ksf_1*c_A_surf^--1*c_B^--1*c_C_surf^-0  "));
        assertTrue(out.contains("study handler StudyHandler"));
        // the surface rate of each species from its stoichiometric coefficient
        assertTrue(out.contains("created feature A_surf (Species)"));
        // The enthalpy sum starts at (0) and adds each species' h times its signed coefficient: -1
        // for A_surf and B, and +1 for C_surf.
        assertTrue(out.contains("property H = (((0)+((h_A_surf)*(-1)))+((h_B)*(-1)))+((h_C_surf)*(1))"));
        assertTrue(out.contains("specLabel=A(s)"));
        // Reactant A_surf's surface rate is its coefficient -1 times q_1; the next line checks
        // product C_surf's +1.
        assertTrue(out.contains("Rsurf=(-1)*(q_1)"));
        assertTrue(out.contains("Rsurf=(1)*(q_1)"));

        // the plasma surface reaction: each species' mass flux is a weak term of its own test function
        printed.reset();
        // The buffer was just reset, so only this second run's text is checked.
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=HeavySpecies",
                "DiffusionModel.DiffusionModel=MixtureAveraged", "simprop.rSequenceNo=0", "simprop.rsSequenceNo=0",
                "simprop.sSequenceNo=0", "reaction.features.SurfaceReactionFeature", "formula=Ar+=>Ar"});
        // The weak term is minus the product of molar mass M_wAr_1p, surface rate Rsurf_1_wAr_1p
        // and the test function of wAr_1p.
        assertTrue(printed.toString().contains("weak sr1 = -(((phys.M_wAr_1p)*(phys.Rsurf_1_wAr_1p))*(test(wAr_1p)))"));
    }

    /** Surface species in their surface reaction: each tagged by its species name, its site balance and coverage in the rate. */
    @Test
    void surfaceSpeciesTakeTheirNamesAndSiteBalances() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=HeavySpecies",
                "DiffusionModel.DiffusionModel=MixtureAveraged", "Migration.Migration=0", "Convection.Convection=0",
                "simprop.rSequenceNo=0", "simprop.sSequenceNo=0", "simprop.rsSequenceNo=0",
                "reaction.features.SurfaceSpeciesFeature", "specName=Si(s)", "sType=surface",
                "reaction.features.SurfaceSpeciesFeature", "specName=SiH2(s)", "sType=surface",
                "reaction.features.SurfaceReactionFeature", "formula=SiH4+Si(s)=>SiH2(s)+H2", "gammaf=0.3"});
        String out = printed.toString();

        // The second argument to assertTrue prints the whole output when a check fails.
        assertTrue(out.contains("tag: SiH2_surf"), out);
        // The coverage change of Si_surf starts from (0) and adds site balance dsigma_1 times rate
        // q_1.
        assertTrue(out.contains("variable dgamman_Si_surf = (0)+((phys.dsigma_1)*(phys.q_1))"), out);
        // Si(s) enters with coefficient -1, so its surface concentration is raised to -(-1), which
        // is order one.
        assertTrue(out.contains("variable q_1 = ((((ksf_1)*((phys.csurf_Si_surf)^(-(-1))))*"), out);
        // The site balance adds each surface species' sigmak times its coefficient: -1 for
        // Si_surf, which is consumed, and +1 for SiH2_surf, which is formed.
        assertTrue(out.contains("variable dsigma_1 = ((0)+((phys.sigmak_Si_surf)*(-1)))+((phys.sigmak_SiH2_surf)*(1))"), out);
    }

    /** A plasma surface reaction given by its rate: the wall loss rate reads the site density and wall velocity defined. */
    @Test
    void aPlasmaSurfaceRateReadsTheDefinedSiteDensityAndWallVelocity() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=HeavySpecies",
                "DiffusionModel.DiffusionModel=MixtureAveraged", "Migration.Migration=0", "Convection.Convection=0",
                "simprop.rSequenceNo=0", "simprop.sSequenceNo=0", "simprop.rsSequenceNo=0",
                "reaction.features.SurfaceSpeciesFeature", "specName=Si(s)", "sType=surface",
                "reaction.features.SurfaceReactionFeature", "formula=SiH4+Si(s)=>H2", "SpecifyReactionUsing=UseRate"});
        String out = printed.toString();

        assertTrue(out.contains("variable Gammat = phys.gamman_Si_surf"), out);
        assertTrue(out.contains("variable vwall_1 = "), out);
        // ksf_1 is gammaf_1 divided by half of Gammat, times vwall_1. For example, gammaf 0.3,
        // Gammat 2 and vwall 5 give 0.3/1*5 = 1.5.
        assertTrue(out.contains("parameter ksf_1 = ((phys.gammaf_1)/((phys.Gammat)/(2)))*(phys.vwall_1)"), out);
    }

    /** A species not yet defined does not shift the orders of the surface reaction's species. */
    @Test
    void anUndefinedSpeciesLeavesTheSurfaceRateOrders() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "reaction.features.SpeciesFeature",
                "reaction.features.SurfaceReactionFeature2", "formula=A(s)+B=>C(s)"});
        String out = printed.toString();

        // Adding a SpeciesFeature before the reaction leaves the expected rate exactly as in the
        // first test, with exponents ^--1, ^--1 and ^-0.
        assertTrue(out.contains("variable q_1 = ksf_1*c_A_surf^--1*c_B^--1*c_C_surf^-0  "), out);
    }

    /** A surface species whose label a reaction's species already has is refused, as a second neutral species is. */
    @Test
    void aSurfaceSpeciesThatExistsIsRefused() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "reaction.features.SurfaceReactionFeature2",
                "formula=2Pt(s)+O2=>2O(s)", "ksf=4", "reaction.features.SurfaceSpeciesFeature", "specName=Pt(s)"});
        String out = printed.toString();

        // The reaction's formula already gives a species the label Pt(s), so the later
        // SurfaceSpeciesFeature with specName=Pt(s) is refused.
        assertTrue(out.contains("error Species already exists: specName=Pt(s) refused"), out);
        // The refused feature is still listed, tagged ss3 and marked inactive.
        assertTrue(out.contains("tag: ss3  selection: dim 1 [1, 2, 3, 4]  inactive"), out);
    }

    /** With species numbering, a surface reaction holds its species' numbered tags, looked up by label. */
    @Test
    void aSurfaceReactionHoldsNumberedSpecies() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "specNumbering=on", "reaction.features.SurfaceReactionFeature2",
                "formula=O2+2Pt(s)=>2O(s)", "ksf=3"});
        String out = printed.toString();

        assertTrue(out.contains("property Species = s1,s2,s3  (Species)"), out);
        // Numbering follows the formula: O2 is s1 with order 1 (^--1), Pt(s) is s2 with
        // coefficient 2 (^--2), and product O(s) is s3 (^-0).
        assertTrue(out.contains("variable q_1 = ksf_1*c_s1^--1*c_s2^--2*c_s3^-0  "), out);
    }

    /** The displayed Arrhenius law falls with the activation energy, as the rate constant defined does. */
    @Test
    void theArrheniusDisplayHasANegativeExponent() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "reaction.features.SurfaceReactionFeature2",
                "formula=A(s)+B=>C(s)", "useArrhenius=1"});
        String out = printed.toString();

        // ksf_1 is af_1 times T^bf_1 times exp(-ef_1/R_const/T), so it falls as ef_1 grows.
        assertTrue(out.contains("variable ksf_1 = ((af_1)*((T)^(bf_1)))*(exp(((-(ef_1))/(R_const))/(T)))"), out);
        // The doubled backslashes are Java escapes; the printed display has single backslashes,
        // with the minus sign in front of e^{f}.
        assertTrue(out.contains("\\textrm{exp}(-e^{\\textrm{f}}/R_gT)"), out);
    }
}
