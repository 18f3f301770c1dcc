// Stand-in for the Zentaria host API: a quantity that a feature takes as input, with its default value (a
// PropertyDefinition).
package com.zentaria.applapi.util;

import com.zentaria.model.internal.physics.PhysicalQuantityID;

public class QuantityInputFeature extends PropertyDefinition {
    public QuantityInputFeature(PhysicalQuantityID quantity, String[][] defaultValue) {
        super(quantity, defaultValue);
    }
}
