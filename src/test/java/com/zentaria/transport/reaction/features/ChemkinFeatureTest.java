package com.zentaria.transport.reaction.features;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class ChemkinFeatureTest {

    private static final String DIR = "src/test/resources/com/zentaria/transport/reaction/";

    @Test
    void importsSpeciesAndReactionsWithTheirThermoAndTransport() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "reaction.features.ChemkinFeature", "kinetics=" + DIR + "h2o2.inp",
                "thermo=" + DIR + "h2o2_therm.dat", "transport=" + DIR + "h2o2_tran.dat"});
        String out = printed.toString();

        // a species per name of the mechanism, its molar mass from the elements of its thermo record
        assertTrue(out.contains("created feature s3 (Species)"));
        assertTrue(out.contains("specLabel=H2O  reset=  M=0.018015"));
        assertTrue(out.contains("R=(2.0)*(r_1)+(1.0)*(r_2)"));
        assertTrue(out.contains("sigma=2.605"));
        // a reaction per equation; rate constants in SI units (KJOULES/MOLE, orders from the coefficients)
        assertTrue(out.contains("created feature r1 (Reaction)  formula=2H2+O2=>2H2O"));
        assertTrue(out.contains("Af=3000000.0  Ar=2.000E+11*1.0E-6  nf=0.5  nr=0.400"));
        assertTrue(out.contains("Ef=80000.0"));
    }
}
