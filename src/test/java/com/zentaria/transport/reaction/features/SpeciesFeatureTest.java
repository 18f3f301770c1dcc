/*
 * Checks the species feature of the reaction engineering interface. It covers the tag and label a
 * species name yields, ion names derived from charges, and numbered tags. It also covers the
 * thermodynamic and transport expressions printed, which species become state fields, and the
 * single-solvent rule. Each test launches Run with captured output, and concat builds variants
 * that share a prefix of settings.
 */
package com.zentaria.transport.reaction.features;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class SpeciesFeatureTest {

    @Test
    void aNamedSpeciesGetsItsThermoAndTransportExpressions() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "reaction.features.SpeciesFeature", "specName=H2O"});
        String out = printed.toString();

        // A name without a charge sign is used unchanged as the tag. As the first and only
        // species, it gets sequence number 1.
        assertTrue(out.contains("tag: H2O"));
        assertTrue(out.contains("property sisDef = 1"));
        assertTrue(out.contains("property sSequenceNo = 1"));
        // NASA polynomials of the species' own coefficients, and the mobility from its diffusivity
        assertTrue(out.contains("property Cp = R_const*((T<=Tlo_H2O)*(aLo1_H2O+aLo2_H2O*Tlo_H2O"));
        // The mobility follows the Einstein relation: diffusivity times elementary charge over
        // Boltzmann's constant and temperature.
        assertTrue(out.contains("property um = D_H2O*e_const/k_B_const/T"));
        assertTrue(out.contains("variable M_H2O = 0.032"));
        // The expected text spans lines with fixed indentation, so the study extension block must
        // match line by line. The LaTeX backslash is escaped as "\\".
        assertTrue(out.contains("study extension StudyExtension:\n  ReactionSumEquations\n    R = \\sum_{j} \\nu_{j} r_{j}"));

        // an ion beside its neutral: its own name from the charge
        printed.reset();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "reaction.features.SpeciesFeature", "specName=Na",
                "reaction.features.SpeciesFeature", "specName=Na+"});
        out = printed.toString();
        // Na+ becomes the tag Na_1p, with the sign written as a count and "p", while specLabel
        // keeps the written name and z_Na_1p reads 1.
        assertTrue(out.contains("tag: Na_1p"));
        assertTrue(out.contains("property specLabel = Na+"));
        assertTrue(out.contains("variable z_Na_1p = 1"));
    }

    /** With transport properties, the species' mobility reads the diffusivity that it defines. */
    @Test
    void theMobilityReadsTheSpeciesDiffusivity() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "calcTransport=1", "reaction.features.SpeciesFeature", "specName=H2O"});
        String out = printed.toString();

        // calcTransport=1 makes D_H2O a variable, so the mobility um_H2O refers to it by name.
        assertTrue(out.contains("variable D_H2O = 1E-4"), out);
        assertTrue(out.contains("variable um_H2O = D_H2O*e_const/k_B_const/T"), out);
    }

    /** One active solvent: the interface's flag is set, a second solvent is refused, deactivating the solvent unsets it. */
    @Test
    void oneActiveSolventSetsTheSolventFlag() throws Exception {
        String[] solvent = {"physics=ReactionEngineering", "reaction.ReactionEngineeringInterface", "mixture=liquid",
                "reaction.features.SpeciesFeature", "specName=H2O", "sType=solvent", "reaction.features.SpeciesFeature",
                "specName=EtOH"};
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // W asks to be a second solvent. Its sType is refused and reset to none, while H2O stays
        // the solvent and the flag stays 1.
        new Run(new PrintStream(printed, true)).run(concat(solvent, "reaction.features.SpeciesFeature", "specName=W",
                "sType=solvent"));
        assertTrue(printed.toString().contains("settings solventIsSet  solventIsSet=1"));
        assertTrue(printed.toString().contains("error Only_one_active_solvent_species_is_allowed_The_current_active_solvent"
                + "_species_is_x#H2O: sType=solvent refused, kept sType=none"));

        printed.reset();
        // Deactivating H2O, the only solvent, marks its feature inactive and sets solventIsSet
        // back to 0.
        new Run(new PrintStream(printed, true)).run(concat(solvent, "deactivate=H2O"));
        assertTrue(printed.toString().contains("tag: H2O  selection: dim 2 [1]  inactive"));
        assertTrue(printed.toString().contains("settings solventIsSet  solventIsSet=0"));
    }

    /**
     * Returns a new array with a's elements followed by b's, leaving a unchanged so the solvent
     * prefix serves both runs. For example, 8 elements plus 2 gives 10, with b starting at index
     * 8.
     */
    private static String[] concat(String[] a, String... b) {
        String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /** Each species' state variable is a field of the model; a locked concentration is none. */
    @Test
    void eachSpeciesButALockedOneIsAStateVariable() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "reaction.features.SpeciesFeature", "specName=A", "cLockN=1", "c0=3",
                "reaction.features.SpeciesFeature", "specName=B", "sType=steady_state", "reaction.features.ReactionFeature2",
                "formula=A=>B"});
        // B is steady_state yet still a CONCENTRATION field, while A, locked by cLockN=1 at c0=3,
        // gets no field.
        assertTrue(printed.toString().contains("field phys.c_B = CONCENTRATION"), printed.toString());
        assertFalse(printed.toString().contains("field phys.c_A"), printed.toString());
        // in a plug flow reactor, the molar flow
        printed.reset();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "reactor=plugflow", "reaction.features.SpeciesFeature", "specName=A"});
        // In a plug flow reactor, the species' state variable is the molar flow F_A instead of a
        // concentration.
        assertTrue(printed.toString().contains("field phys.F_A"), printed.toString());
    }

    /** With the species numbered (as after a CHEMKIN import), a named species is tagged by its number, which the reaction reads. */
    @Test
    void aNumberedSpeciesIsTaggedByItsNumber() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "specNumbering=on", "reaction.features.SpeciesFeature", "specName=A",
                "reaction.features.SpeciesFeature", "specName=B", "reaction.features.ReactionFeature2", "formula=A=>B"});
        // specNumbering=on tags the species s1 and s2 in creation order, and the rate reads c_s1
        // and c_s2. The exponents -(-1) and -0 mark A as the reactant and B as the product.
        assertTrue(printed.toString().contains("tag: s2"), printed.toString());
        assertTrue(printed.toString().contains("variable r_1 = kf_1*c_s1^--1*c_s2^-0"), printed.toString());
    }
}
