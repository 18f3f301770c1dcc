// Stand-in for the Zentaria host API: a feature's property for a variable, with its default value (a
// PropertyDefinition).
package com.zentaria.applapi.util;

import com.zentaria.model.applapi.VariableDataBase;

public class DefaultValueSetting extends PropertyDefinition {
    public DefaultValueSetting(VariableDataBase var, String[][] defaultValue) {
        super(var, defaultValue);
    }
}
