// Stand-in for the Zentaria host API: the host's hook that declares the field of a physical quantity; see
// quantity.DependentVariableHook.
package com.zentaria.applapi.contributions;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.quantity.DependentVariableHook;
import com.zentaria.model.internal.physics.IPhysicalQuantity;

public class FieldContribution extends DependentVariableHook {
    public FieldContribution(IPhysicalQuantity quantity, AppContext context) {
        super(quantity, context);
    }
}
