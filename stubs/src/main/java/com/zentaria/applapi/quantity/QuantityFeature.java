// Stand-in for the Zentaria host API: the host's hook that declares the field of a physical quantity on a feature;
// see quantity.DependentVariableHook.
package com.zentaria.applapi.quantity;

import com.zentaria.applapi.AppContext;
import com.zentaria.model.internal.physics.IPhysicalQuantity;

public class QuantityFeature extends DependentVariableHook {
    public QuantityFeature(IPhysicalQuantity quantity, AppContext context) {
        super(quantity, context);
    }
}
