package com.zentaria.transport.reaction.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zentaria.model.internal.Model;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChemkinSpeciesSectionTest
{
  @TempDir
  Path dir;

  /** Only the section keyword is skipped: a species whose name begins with SPEC is read like any other. */
  @Test
  void keepsSpeciesNamedLikeTheKeyword() throws IOException {
    // SPECX and SPECY begin with the keyword's letters, and the second line has no keyword, so
    // every name on both lines must still be read as a species.
    Files.writeString(dir.resolve("mech.inp"), "SPECIES SPECX H2\nSPECY O2\nEND\n");

    ChemkinParser parser = new ChemkinParser(new Model(dir.toFile()));
    parser.parseChemkinFile("mech.inp");
    // The result is a Set, so the order in which the species are read is not checked.
    assertEquals(Set.of("SPECX", "H2", "SPECY", "O2"), parser.getSpeciesNames());
  }
}
