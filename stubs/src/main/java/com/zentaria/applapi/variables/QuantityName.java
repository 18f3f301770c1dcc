// Stand-in for the Zentaria host API: the name of a physical quantity's variable (its field name).
package com.zentaria.applapi.variables;

import com.zentaria.model.internal.physics.PhysicalQuantityID;

public class QuantityName {
    private final PhysicalQuantityID quantity;

    public QuantityName(PhysicalQuantityID quantity) {
        this.quantity = quantity;
    }

    /** The name of the material property of the quantity. */
    public String matName() {
        return quantity.fieldName();
    }

    @Override
    public String toString() {
        return quantity.fieldName();
    }
}
