/*
 * Runs the launcher on the transport quantity provider and checks listed quantities with their
 * symbols and sizes, including a 3-by-3 hydraulic conductivity, and the ideal gas material model.
 */
package com.zentaria.transport.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class TransportPhysicalQuantityProviderTest {

    @Test
    void providesQuantitiesAndTheIdealGasModel() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"util.TransportPhysicalQuantityProvider"});
        String out = printed.toString();

        assertTrue(out.contains("builder quantities: 0"));
        assertTrue(out.contains("quantity DENSITY rho  Density  \\rho  size [1]  material"));
        assertTrue(out.contains("quantity DIPOLEMOMENT mu  Dipole moment"));
        assertTrue(out.contains("quantity HYDRAULICCONDUCTIVITY K  Hydraulic conductivity  K  size [3, 3]"));
        // The ideal gas model takes T and p as inputs and gives ac as output, with Cp, gamma, M
        // and ac as its properties.
        assertTrue(out.contains("material model idealGas \"Ideal gas\" id=idg flags=[norename] inputs=[T, p] outputs=[ac]"
                + " properties=[Cp, gamma, M, ac] info[category=Gas_models]"));
    }
}
