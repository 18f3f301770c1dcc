/*
 * Supplies the starting values for electron density, mean electron energy and initial electron
 * density, each as a one-by-one string matrix holding the expression "0".
 */
package com.zentaria.transport.reaction.features;

import com.zentaria.applapi.InitialValueProvider;
import com.zentaria.applapi.util.InitialValue;
import com.zentaria.model.internal.physics.PhysicalQuantityID;

/**
 * Electron initial conditions properties.
 */
public class ElectronInitialConditions implements InitialValueProvider {

    /**
     * Returns the initial values.
     */
    public InitialValue[] getInitialValues() {
        InitialValue ne = new InitialValue(PhysicalQuantityID.ELECTRONDENSITY, new String[][]{{"0"}});
        InitialValue mee = new InitialValue(PhysicalQuantityID.MEANELECTRONENERGY, new String[][]{{"0"}});
        InitialValue ine = new InitialValue(PhysicalQuantityID.INITIALELECTRONDENSITY, new String[][]{{"0"}});
        // A new array is built on each call, so a caller that changes it does not affect later
        // calls.
        return new InitialValue[]{ne, mee, ine};
    }
}
