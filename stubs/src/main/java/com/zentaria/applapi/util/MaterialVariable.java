// Stand-in for the Zentaria host API: a material property of a feature, its models and the material or phase it is
// taken from (a PropertyDefinition).
package com.zentaria.applapi.util;

import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableDataBase;

public class MaterialVariable extends PropertyDefinition {
    public MaterialVariable(VariableDataBase var, ResourceDataBase[] models) {
        super(var, models);
    }
}
