// Stand-in for the Zentaria host API: the default value of a quantity that a feature takes as input (a
// PropertyDefinition).
package com.zentaria.applapi.util;

import com.zentaria.model.internal.physics.PhysicalQuantityID;

public class ParameterDefault extends PropertyDefinition {
    public ParameterDefault(PhysicalQuantityID quantity, String[][] defaultValue) {
        super(quantity, defaultValue);
    }
}
