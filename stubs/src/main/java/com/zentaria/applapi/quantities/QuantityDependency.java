// Stand-in for the Zentaria host API: the hook that declares the field of a physical quantity that a feature depends
// on (as quantity.DependentVariableHook).
package com.zentaria.applapi.quantities;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.quantity.DependentVariableHook;
import com.zentaria.model.internal.physics.IPhysicalQuantity;

public class QuantityDependency extends DependentVariableHook {
    public QuantityDependency(IPhysicalQuantity quantity, AppContext context) {
        super(quantity, context);
    }
}
