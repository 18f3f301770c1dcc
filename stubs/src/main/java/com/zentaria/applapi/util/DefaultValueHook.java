// Stand-in for the Zentaria host API: a feature's property for a variable, with its default value (a
// PropertyDefinition).
package com.zentaria.applapi.util;

import com.zentaria.model.applapi.VariableDataBase;

public class DefaultValueHook extends PropertyDefinition {
    public DefaultValueHook(VariableDataBase var, String[][] defaultValue) {
        super(var, defaultValue);
    }
}
