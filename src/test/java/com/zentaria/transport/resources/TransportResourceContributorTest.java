/*
 * Asks the resource contributor for the texts of three keys and checks the bundle names and
 * lookups it prints.
 */
package com.zentaria.transport.resources;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class TransportResourceContributorTest {

    @Test
    void bundlesGiveTheTextOfTheirKeys() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"resources.TransportResourceContributor",
                "Dynamic_viscosity", "Chemkin_file_is_corrupt.", "Not_a_key"});
        String out = printed.toString();

        assertTrue(out.contains("texts com.zentaria.transport.resources.TransportResource"
                + "  errors com.zentaria.transport.resources.TransportError"));
        // For both plain and error keys, the text shown here is the key with blanks in place of
        // underscores.
        assertTrue(out.contains("Dynamic_viscosity = Dynamic viscosity"));
        assertTrue(out.contains("Chemkin_file_is_corrupt. = Chemkin file is corrupt."));
        // A key found in neither bundle is printed as itself.
        assertTrue(out.contains("Not_a_key = Not_a_key"));
    }
}
