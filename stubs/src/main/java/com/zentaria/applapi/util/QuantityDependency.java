// Stand-in for the Zentaria host API: a quantity that a feature depends on, with its default value (a
// PropertyDefinition).
package com.zentaria.applapi.util;

import com.zentaria.model.internal.physics.PhysicalQuantityID;

public class QuantityDependency extends PropertyDefinition {
    public QuantityDependency(PhysicalQuantityID quantity, String[][] defaultValue) {
        super(quantity, defaultValue);
    }
}
