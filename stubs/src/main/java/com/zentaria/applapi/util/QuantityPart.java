// Stand-in for the Zentaria host API: the quantities that a feature takes as model input, each switched on or off.
package com.zentaria.applapi.util;

import com.zentaria.model.internal.physics.IPhysicalQuantity;

import java.util.LinkedHashMap;
import java.util.Map;

public class QuantityPart {
    private final Map<String, Boolean> inputs = new LinkedHashMap<>();

    /** Whether the feature takes the quantity as input. */
    public void setQuantityState(IPhysicalQuantity quantity, boolean on) {
        inputs.put(quantity.name(), on);
    }

    /** The quantities that the feature takes as model input (by name). */
    public java.util.Set<String> getQuantities() {
        return inputs.keySet();
    }

    @Override
    public String toString() {
        return inputs.toString();
    }
}
