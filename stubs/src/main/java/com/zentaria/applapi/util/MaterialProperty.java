// Stand-in for the Zentaria host API: a material property of a feature and its models (a PropertyDefinition).
package com.zentaria.applapi.util;

import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableDataBase;

public class MaterialProperty extends PropertyDefinition {
    public MaterialProperty(VariableDataBase var, ResourceDataBase[] models) {
        super(var, models);
    }
}
