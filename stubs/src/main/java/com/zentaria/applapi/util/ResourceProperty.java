// Stand-in for the Zentaria host API: a feature's property for a variable whose allowed values are resources (a
// PropertyDefinition).
package com.zentaria.applapi.util;

import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableDataBase;

public class ResourceProperty extends PropertyDefinition {
    public ResourceProperty(VariableDataBase var, ResourceDataBase[] models) {
        super(var, models);
    }

    public String getName() {
        return getPropertyName();
    }
}
