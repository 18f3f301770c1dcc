// Stand-in for the Zentaria host API: the names of the quantities that a feature takes as model input.
package com.zentaria.applapi.util;

import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.physics.IPhysicalQuantity;

public class ModelInputUtil {
    private ModelInputUtil() {
    }

    /** The property in which the feature takes the quantity. */
    public static String getInput(ParameterContainer feature, IPhysicalQuantity quantity, String[] components) {
        return ApplFeatureUtil.quantityInput(feature, quantity);
    }
}
