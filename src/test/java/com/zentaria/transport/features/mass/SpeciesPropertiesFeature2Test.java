package com.zentaria.transport.features.mass;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

/**
 * Runs SpeciesPropertiesFeature2 through the launcher and checks the property lines that the
 * launcher prints for it.
 */
class SpeciesPropertiesFeature2Test {

    @Test
    void speciesFromTheMassConstraintIsFlaggedLikeTheDefault() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Arguments after a class name are that feature's own settings. FromMassConstraint counts
        // from 1: the default, species 1, gives 0,1,1, and 3 gives 1,1,0.
        new Run(new PrintStream(printed, true)).run(new String[]{"sdim=2", "fields=w:MASSFRACTION:wO2/wN2/wH2O",
                "features.mass.SpeciesPropertiesFeature2", "FromMassConstraint=3"});
        String out = printed.toString();
        // the default marks species 1 (from the mass constraint) with 0; moving the choice to 3 moves the 0 with it
        assertTrue(out.contains("property inactivate = 1,1,0  ()  default 0,1,1"), out);
    }

    /** The handler watches its one choice: another value of the node (dependentSpecies) leaves it alone. */
    @Test
    void anotherValueOfTheNodeLeavesTheChoiceAlone() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"sdim=2", "fields=c:CONCENTRATION:cNa/cCl/cK",
                "features.mass.SpeciesPropertiesFeature2", "FromElectroneutrality=2", "dependentSpecies=0,1,0"});
        String out = printed.toString();
        // FromElectroneutrality=2 puts the 0 in the second place, just as FromMassConstraint
        // would.
        assertTrue(out.contains("property inactivate = 1,0,1  ()  default 0,1,1"), out);
        assertTrue(out.contains("property dependentSpecies = 0,1,0"), out);
    }
}
