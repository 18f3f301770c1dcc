package com.zentaria.transport.reaction.features;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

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
        assertTrue(out.contains("property stoichArray = -1.0,-1.0,1.0"));
        assertTrue(out.contains("variable r_1 = kf_1*c_A^--1.0*c_B^--1.0*c_C^-0.0"));
        assertTrue(out.contains("variable Q_1 = -((r_1)*(H_1))"));
        assertTrue(out.contains("ReactionRateEquations"));
        // the species of the formula, numbered in order, each with the rate of the reaction as its source
        assertTrue(out.contains("created feature A (Species)  sisDef=0  slave=  sSequenceNo=1"));
        assertTrue(out.contains("created feature C (Species)  sisDef=0  slave=  sSequenceNo=3"));
        assertTrue(out.contains("R=(1.0)*(r_1)"));

        // ions are named by their charge: H+ is H_1p, OH- is OH_1m
        printed.reset();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "reaction.features.ReactionFeature2", "formula=H2O=H++OH-"});
        out = printed.toString();
        assertTrue(out.contains("variable KeqNum_1 = 1.0*c_H_1p^(1.0)*c_OH_1m^(1.0)"));
        assertTrue(out.contains("created feature OH_1m (Species)"));
        assertTrue(out.contains("specName=OH_1m  specLabel=OH-"));
    }
}
