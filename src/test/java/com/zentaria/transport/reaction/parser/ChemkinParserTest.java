/*
 * Writes a small mechanism file, thermo file and transport file into a temporary directory and
 * reads them back through parsers built on a Model of that directory, which resolves the plain
 * file names passed to each parse method. One parser reads the mechanism and a second reads the
 * two data files. The first test checks species, units, reaction constants, auxiliary lines,
 * thermo polynomials and transport parameters. The second checks that an unknown section makes
 * parsing fail with the corrupt-file message key.
 */
package com.zentaria.transport.reaction.parser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.model.internal.Model;
import com.zentaria.util.exceptions.FlException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChemkinParserTest
{
  /**
   * The second reaction is a fall-off reaction. The LOW, TROE and third-body efficiency lines that
   * follow it belong to it.
   */
  private static final String MECHANISM = """
      ! made-up mechanism
      ELEMENTS
      H O C AR
      END
      SPECIES
      H2 O2 H O OH HO2 H2O CH3 CH2(S) AR
      END
      REACTIONS   KJOULES/MOLE
      H+O2<=>O+OH                  3.547E+15  -0.406  69.45
      H+O2(+M)<=>HO2(+M)           4.650E+12   0.440  0.0
         LOW / 1.737E+19 -1.230 0.0 /
         TROE / 0.67 1.0E-30 1.0E+30 1.0E+30 /
         H2/1.3/ H2O/10.0/ AR/0.67/
      CH2(S)+H2=>CH3+H             7.0E13  0.0  0.0
      END
      """;

  /**
   * Fixed-column thermo records, four lines per species, numbered 1 to 4 at the right.
   */
  private static final String THERMO = """
      THERMO
         300.000  1000.000  5000.000
      H2O               L 8/89H   2O   1          G   200.000  3500.000 1000.00      1
       3.03399249E+00 2.17691804E-03-1.64072518E-07-9.70419870E-11 1.68200992E-14    2
      -3.00042971E+04 4.96677010E+00 4.19864056E+00-2.03643410E-03 6.52040211E-06    3
      -5.48797062E-09 1.77197817E-12-3.02937267E+04-8.49032208E-01                   4
      AR+               121286AR  1E  -1          G   298.150  6000.000 1000.00      1
       2.50000000E+00 0.00000000E+00 0.00000000E+00 0.00000000E+00 0.00000000E+00    2
       1.82790000E+05 5.50000000E+00 2.60000000E+00-1.00000000E-04 1.00000000E-07    3
       0.00000000E+00 0.00000000E+00 1.82750000E+05 5.00000000E+00                   4
      END
      """;

  /**
   * The columns after the name are geometry, well depth, collision diameter, dipole moment and two
   * further values. Text after ! is a comment.
   */
  private static final String TRANSPORT = """
      AR                 0   136.500     3.330     0.000     0.000     0.000
      H2O                2   572.400     2.605     1.844     0.000     4.000 ! polar
      """;

  /**
   * JUnit creates a fresh directory for each test method.
   */
  @TempDir
  Path dir;

  @Test
  void readsMechanismThermoAndTransport() throws IOException {
    Files.writeString(dir.resolve("mech.inp"), MECHANISM);
    Files.writeString(dir.resolve("therm.dat"), THERMO);
    Files.writeString(dir.resolve("tran.dat"), TRANSPORT);

    ChemkinParser mechanism = new ChemkinParser(new Model(dir.toFile()));
    mechanism.parseChemkinFile("mech.inp");
    assertEquals(Set.of("H2", "O2", "H", "O", "OH", "HO2", "H2O", "CH3", "CH2(S)", "AR"), mechanism.getSpeciesNames());
    assertArrayEquals(new String[] { "KJOULES/MOLE" }, mechanism.getUnits());

    ChemkinParser.Reaction[] reactions = mechanism.getReactions();
    assertEquals(3, reactions.length);
    ChemkinParser.Reaction falloff = reactions[1];
    assertEquals("H+O2(+M)<=>HO2(+M)", falloff.equation);
    assertArrayEquals(new double[] { 4.65e12, 0.44, 0.0 }, falloff.rateConstants);
    // speciesNames keeps the keywords LOW and TROE and the efficiency species in file order, and
    // efficiencies uses the same index: 0 holds LOW's three numbers and 3 holds H2O's 10.0.
    assertEquals(List.of("LOW", "TROE", "H2", "H2O", "AR"), falloff.speciesNames);
    assertArrayEquals(new String[] { "1.737E+19", "-1.230", "0.0" }, falloff.efficiencies.get(0));
    assertArrayEquals(new String[] { "10.0" }, falloff.efficiencies.get(3));

    // The equations parsed as ReactionImporter does, with the species names.
    String[] equations = { reactions[1].equation, reactions[2].equation };
    String[] names = mechanism.getSpeciesNames().toArray(new String[0]);
    // Passing the parsed species names lets CH2(S) read as one species. parsed[0] is the fall-off
    // reaction, whose reactant side is H, O2 and then third body M at child 2.
    ParseNode[] parsed = ReactionParser.parseReactionsChecked(equations, null, names, null, false);
    assertEquals("M", parsed[0].getChildNode(0).getChildNode(2).getText());
    assertEquals("CH2(S)", parsed[1].getChildNode(0).getChildNode(0).getImage());

    ChemkinParser data = new ChemkinParser(new Model(dir.toFile()));
    data.parseThermoFile("therm.dat");
    data.parseTransportFile("tran.dat");

    ChemkinParser.SpeciesThermo water = data.getSpeciesThermo().get("H2O");
    // The range comes from the species line (200, 1000, 3500), not from the global 300/1000/5000
    // line.
    assertEquals(200, water.lowTemp);
    assertEquals(1000, water.midTemp);
    assertEquals(3500, water.highTemp);
    assertEquals(3.03399249, water.highCoefficients[0]);
    assertEquals(-0.849032208, water.lowCoefficients[6]);
    // The molar mass comes from the element columns: two H and one O give about 18.015.
    assertEquals(18.015, molarMass(water), 1e-3);
    assertEquals(39.9495, molarMass(data.getSpeciesThermo().get("AR+")), 1e-4);

    ChemkinParser.TransportData transport = data.getTransportData().get("H2O");
    assertEquals(2, transport.geometry);
    assertEquals(572.4, transport.wellDepth);
    assertEquals(2.605, transport.collisionDiameter);
    assertEquals(1.844, transport.dipoleMoment);
    assertEquals(0, data.getTransportData().get("AR").geometry);
  }

  @Test
  void rejectsCorruptFile() throws IOException {
    // SPECIES is read normally; then NO SUCH SECTION is not a known section keyword.
    Files.writeString(dir.resolve("bad.inp"), "SPECIES\nH2 O2\nEND\nNO SUCH SECTION\n");

    ChemkinParser parser = new ChemkinParser(new Model(dir.toFile()));
    FlException ex = assertThrows(FlException.class, () -> parser.parseChemkinFile("bad.inp"));
    // The message starts with the resource key, not its display text.
    assertTrue(ex.getMessage().startsWith("Chemkin_file_is_corrupt."), ex.getMessage());
  }

  /** The molar mass in g/mol, from the elements of the thermo record, as ReactionImporter computes it. */
  private static double molarMass(ChemkinParser.SpeciesThermo thermo) {
    // Sums atomic weight times element count over the record's elements; a record with no elements
    // gives 0.
    double mass = 0;
    for (int i = 0; i < thermo.elements.length; i++)
      mass += AtomicWeights.getAtomicWeight(thermo.elements[i]) * thermo.elementCounts[i];
    return mass;
  }
}
