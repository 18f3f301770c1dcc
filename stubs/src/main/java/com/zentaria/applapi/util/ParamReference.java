// Stand-in for the Zentaria host API: the property of a feature for a variable, with its models (a PropertyDefinition).
package com.zentaria.applapi.util;

import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableDataBase;

public class ParamReference extends PropertyDefinition {
    public ParamReference(VariableDataBase var, ResourceDataBase[] models) {
        super(var, models);
    }

    public String getParamName() {
        return getPropertyName();
    }
}
