// Stand-in for the Zentaria host API: the quantities that a feature takes as model input, each switched on or off.
package com.zentaria.applapi.util;

import com.zentaria.model.internal.physics.IPhysicalQuantity;

import java.util.LinkedHashMap;
import java.util.Map;

public class ModelInputSettings {
    private final Map<String, Boolean> inputs = new LinkedHashMap<>();

    /** Whether the feature takes the quantity as input. */
    public void setEnabled(IPhysicalQuantity quantity, boolean on) {
        inputs.put(quantity.name(), on);
    }

    @Override
    public String toString() {
        return inputs.toString();
    }
}
