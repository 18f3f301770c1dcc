// Stand-in for the Zentaria host API: the host's hook that declares the field of a physical quantity; see
// quantity.DependentVariableHook.
package com.zentaria.applapi.makers;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.quantity.DependentVariableHook;
import com.zentaria.model.internal.physics.IPhysicalQuantity;

public class ScalarShlagMaker extends DependentVariableHook {
    public ScalarShlagMaker(IPhysicalQuantity quantity, AppContext context) {
        super(quantity, context);
    }
}
