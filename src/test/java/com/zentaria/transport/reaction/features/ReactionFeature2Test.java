package com.zentaria.transport.reaction.features;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

/**
 * Each run takes the interface type first, then feature class names, each followed by the
 * key=value settings that apply to it. The output printed by the run is then searched for expected
 * lines.
 */
class ReactionFeature2Test {

    @Test
    void aFormulaCreatesItsSpeciesAndTheRateOfTheReaction() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "reaction.features.ReactionFeature2", "formula=A+B=>C"});
        String out = printed.toString();

        // the arrow makes the reaction irreversible; the reaction is the first of the interface
        assertTrue(out.contains("property rType = irrev"));
        assertTrue(out.contains("property rSequenceNo = 1"));
        // Reactants take -1 and products +1, in species order A, B, C.
        assertTrue(out.contains("property stoichArray = -1,-1,1"));
        // Each exponent is minus the coefficient, so reactants A and B get order 1 and product C
        // gets order 0.
        assertTrue(out.contains("variable r_1 = kf_1*c_A^--1*c_B^--1*c_C^-0"));
        assertTrue(out.contains("variable Q_1 = -((r_1)*(H_1))"));
        assertTrue(out.contains("ReactionRateEquations"));
        // the species of the formula, numbered in order and defined by their names, each with the rate of the
        // reaction as its source; their own hooks define it
        assertTrue(out.contains("created feature A (Species)  sisDef=1  slave=  sSequenceNo=1"));
        assertTrue(out.contains("created feature C (Species)  sisDef=1  slave=  sSequenceNo=3"));
        assertTrue(out.contains("R=(1)*(r_1)"));
        assertTrue(out.contains("  variable R_C = (1)*(r_1)"));

        // a second reaction is added after the first one is set: it is the second, and its product a fourth species
        printed.reset();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "reaction.features.ReactionFeature2", "formula=A+B=>C",
                "reaction.features.ReactionFeature2", "formula=C=>D"});
        // Species A and B are absent from C=>D, so their order is 0. C is now a reactant, so it
        // gets order 1.
        assertTrue(printed.toString().contains("variable r_2 = kf_2*c_A^-0*c_B^-0*c_C^--1*c_D^-0"));
        // C's source adds up both reactions: +1 from the first and -1 from the second.
        assertTrue(printed.toString().contains("R=(1)*(r_1)+(-1)*(r_2)"));

        // a reversible reaction by Arrhenius expressions: the unset equilibrium-constant box is off, so kr is Arrhenius too
        printed.reset();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "reaction.features.ReactionFeature2", "formula=A<=>B",
                "useArrhenius=1", "Af=2", "Ef=1e4", "Ar=3", "Er=2e4"});
        assertTrue(printed.toString().contains("parameter kr_1 = ((Ar_1)*((T)^(nr_1)))*(exp(((-(Er_1))/(R_const))/(T)))"));

        // ions are named by their charge: H+ is H_1p, OH- is OH_1m
        printed.reset();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "reaction.features.ReactionFeature2", "formula=H2O=H++OH-"});
        out = printed.toString();
        // The numerator holds the products' concentrations, each raised to its coefficient.
        assertTrue(out.contains("variable KeqNum_1 = 1.0*c_H_1p^(1)*c_OH_1m^(1)"));
        assertTrue(out.contains("created feature OH_1m (Species)"));
        assertTrue(out.contains("specName=OH_1m  specLabel=OH-"));

        // the heavy-species reaction in a plasma: its number before its formula, the rate of the species' concentrations
        printed.reset();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=HeavySpecies",
                "DiffusionModel.DiffusionModel=MixtureAveraged", "simprop.rSequenceNo=0", "simprop.sSequenceNo=0",
                "reaction.features.ReactionFeature3", "formula=A+B=>C"});
        out = printed.toString();
        assertTrue(out.contains("property r = phys.kf_1*"));
        // The heavy-species rate reads the interface's phys-scoped names, with a w prefix on each
        // concentration.
        assertTrue(out.contains("variable r_1 = (((phys.kf_1)*((phys.c_wA)^(-(-1))))*((phys.c_wB)^(-(-1))))*((phys.c_wC)^(-(0)))"));
    }
}
