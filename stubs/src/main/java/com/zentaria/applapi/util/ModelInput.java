// Stand-in for the Zentaria host API: a quantity or variable that a feature takes as input, with its default value
// (a PropertyDefinition).
package com.zentaria.applapi.util;

import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.physics.PhysicalQuantityID;

public class ModelInput extends PropertyDefinition {
    public ModelInput(PhysicalQuantityID quantity, String[][] defaultValue) {
        super(quantity, defaultValue);
    }

    public ModelInput(VariableDataBase var, String[][] defaultValue) {
        super(var, defaultValue);
    }
}
