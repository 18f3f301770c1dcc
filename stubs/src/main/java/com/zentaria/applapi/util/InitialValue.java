// Stand-in for the Zentaria host API: the initial value of a quantity (a PropertyDefinition).
package com.zentaria.applapi.util;

import com.zentaria.model.internal.physics.PhysicalQuantityID;

public class InitialValue extends PropertyDefinition {
    public InitialValue(PhysicalQuantityID quantity, String[][] defaultValue) {
        super(quantity, defaultValue);
    }
}
