// Stand-in for the Zentaria host API: the host's hook that declares the field of a physical quantity; see
// quantity.DependentVariableHook.
package com.zentaria.applapi.shape;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplMode;
import com.zentaria.applapi.quantity.DependentVariableHook;
import com.zentaria.model.internal.physics.IPhysicalQuantity;

public class ScalarShapeMaker extends DependentVariableHook {
    public ScalarShapeMaker(IPhysicalQuantity quantity, ApplMode mode) {
        super(quantity, mode instanceof AppContext ? (AppContext) mode : null);
    }
}
