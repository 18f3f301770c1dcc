// Stand-in for the Zentaria host API: the names of a feature's material properties.
package com.zentaria.applapi.util;

import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;

public class MaterialUtil {
    private MaterialUtil() {
    }

    /** The property in which the feature takes the quantity. */
    public static String propertyName(PhysicsFeature feature, IPhysicalQuantity quantity, String[] components) {
        return ApplFeatureUtil.quantityInput(feature, quantity);
    }
}
