/*
 * Runs the launcher on the reaction quantity provider alone and checks its printed listing. There
 * are no builder quantities, and heat capacity, molar enthalpy and surface site concentration are
 * each listed with kind, symbol, description and size [1].
 */
package com.zentaria.transport.reaction.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class ReactionPhysicalQuantityProviderTest {

    @Test
    void givesTheReactionQuantitiesButNoBuilderQuantities() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"reaction.util.ReactionPhysicalQuantityProvider"});
        String out = printed.toString();

        assertTrue(out.contains("builder quantities: 0"));
        assertTrue(out.contains("quantity MOLARHEATCAPACITY Cp  Heat capacity at constant pressure  size [1]"));
        assertTrue(out.contains("quantity ENERGYPERAMOUNT h  Molar enthalpy  size [1]"));
        assertTrue(out.contains("quantity SURFACECONCENTRATION gamma  surface site concentration  \\gamma  size [1]"));
    }
}
