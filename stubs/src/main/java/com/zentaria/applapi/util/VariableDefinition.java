// Stand-in for the Zentaria host API: a feature's property for a variable: its default or its models and material (a
// PropertyDefinition).
package com.zentaria.applapi.util;

import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableDataBase;

public class VariableDefinition extends PropertyDefinition {
    public VariableDefinition(VariableDataBase var, String[][] defaultValue) {
        super(var, defaultValue);
    }

    public VariableDefinition(VariableDataBase var, ResourceDataBase[] models) {
        super(var, models);
    }
}
