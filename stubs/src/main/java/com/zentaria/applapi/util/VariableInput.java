// Stand-in for the Zentaria host API: a variable that a feature takes as input (a PropertyDefinition).
package com.zentaria.applapi.util;

import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableDataBase;

public class VariableInput extends PropertyDefinition {
    public VariableInput(VariableDataBase var) {
        super(var, new ResourceDataBase[0]);
    }
}
