/*
 * Runs the reaction engineering interface with an energy balance feature and checks the printed
 * log. With thermodynamics on, the feature applies and its temperature equation defines T. Without
 * thermodynamics, the feature reports itself not applicable. The run helper returns everything
 * printed during one launch.
 */
package com.zentaria.transport.reaction.features;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class EnergyBalanceFeatureTest {

    private static String run(String... args) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(args);
        return printed.toString();
    }

    @Test
    void replacesTheTemperatureByItsBalance() throws Exception {
        // sdim=0 makes the model 0D. Qheat sums the single reaction's heat Q_1 onto 0 and scales
        // it by Vr. T0=320 becomes Tode's initial value, which T then reads.
        String out = run("sdim=0", "physics=ReactionEngineering", "reaction.ReactionEngineeringInterface", "calcThermo=1",
                "mixture=gas", "reaction.features.ReactionFeature2", "formula=A+B=>C", "reaction.features.EnergyBalanceFeature",
                "T0=320");

        assertTrue(out.contains("applicable true"));
        assertTrue(out.contains("variable Qheat = ((0)+(Q_1))*(Vr)"));
        assertTrue(out.contains("variable T0 = 320"));
        // the temperature equation of the reactor, a 0D model: its derivatives are in time
        assertTrue(out.contains("global phys.Tode = (((phys.Vr)*(phys.Cpheat))*(d(phys.Tode,t)))+(((((0)-(phys.ws))-(phys.Qheat))-(phys.Qext))-((phys.Vr)*(d(phys.p,t))))"));
        assertTrue(out.contains("init phys.Tode = phys.T0"));
        assertTrue(out.contains("variable T = phys.Tode"));
    }

    /** An energy balance needs the thermodynamics of the reactions. */
    @Test
    void notWithoutThermodynamics() throws Exception {
        String out = run("physics=ReactionEngineering", "reaction.ReactionEngineeringInterface",
                "reaction.features.EnergyBalanceFeature");

        // Searching only after the first "EnergyBalanceFeature" ties the "applicable false" line
        // to this feature rather than to the interface printed before it.
        assertTrue(out.substring(out.indexOf("EnergyBalanceFeature")).contains("applicable false"));
    }
}
