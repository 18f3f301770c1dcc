// Stand-in for the Zentaria host API: the values of a quantity that a feature takes as input (a PropertyDefinition).
package com.zentaria.applapi.util;

import com.zentaria.model.internal.physics.PhysicalQuantityID;

public class QuantityValues extends PropertyDefinition {
    public QuantityValues(PhysicalQuantityID quantity, String[][] defaultValue) {
        super(quantity, defaultValue);
    }
}
