package com.zentaria.transport.reaction.features;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class ChemkinFeatureTest {

    /**
     * A relative path, read against the working directory, so the test must run from the project
     * root.
     */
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
        // M is in kg/mol: water's 18.015 g/mol is printed as 0.018015.
        assertTrue(out.contains("specLabel=H2O  reset=  M=0.018015"));
        assertTrue(out.contains("R=(2)*(r_1)+(1)*(r_2)"));
        assertTrue(out.contains("sigma=2.605"));
        // a reaction per equation; rate constants in SI units (KJOULES/MOLE, orders from the coefficients)
        assertTrue(out.contains("created feature r1 (Reaction)  formula=2H2+O2=>2H2O"));
        // The reverse factor is printed as an unevaluated product (2.000E+11 times 1.0E-6), not
        // folded into one number.
        assertTrue(out.contains("Af=3000000.0  Ar=2.000E+11*1.0E-6  nf=0.5  nr=0.400"));
        // The energy is in J/mol: 80000.0 J/mol is 80 kJ/mol.
        assertTrue(out.contains("Ef=80000.0"));
        // "=>" makes r1 irreversible (the formula's handler runs on the imported formula), "<=>" keeps r2 reversible
        assertTrue(out.contains("rType=irrev"));
        // Orders are written as negated stoichiometric coefficients. A reactant with -2 prints as
        // ^--2, i.e. order 2. Species not in the reaction get ^-0, i.e. order 0.
        assertTrue(out.contains("  r=kf_1*c_s1^-0*c_s2^--1*c_s3^-0*c_s4^--2*c_s5^-0  "));
        // The reverse term of reversible r2 uses the products' coefficients (s3 and s5, each 1) as
        // orders.
        assertTrue(out.contains("+-kr_2*c_s1^0*c_s2^0*c_s3^1*c_s4^0*c_s5^1"));
        assertTrue(out.contains("parameter kr_2 = ((Ar_2)*((T)^(nr_2)))*(exp(((-(Er_2))/(R_const))/(T)))"));
    }

    @Test
    void aReactionAddedAfterTheImportStoresTheSpeciesTags() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "reaction.features.ChemkinFeature", "kinetics=" + DIR + "h2o2.inp",
                "thermo=" + DIR + "h2o2_therm.dat", "reaction.features.ReactionFeature2", "formula=H2+O=>H2O2", "kf=3",
                "deactivate=rxn3"});
        String out = printed.toString();

        // H2 and O are the imported s4 and s5, H2O2 the new s6 that only the deactivated reaction uses
        assertTrue(out.contains("property Species = s4,s5,s6"), out);
        assertTrue(out.contains("created feature s6 (Species) inactive"), out);
    }
}
