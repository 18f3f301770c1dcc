// Stand-in for the Zentaria host API: a feature's property for a variable and its models (a PropertyDefinition).
package com.zentaria.applapi.util;

import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableDataBase;

public class VariableDependency extends PropertyDefinition {
    public VariableDependency(VariableDataBase var, ResourceDataBase[] models) {
        super(var, models);
    }
}
