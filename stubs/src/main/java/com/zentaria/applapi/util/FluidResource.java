// Stand-in for the Zentaria host API: a fluid property of a feature, its models and the phase or material it is
// taken from (a PropertyDefinition).
package com.zentaria.applapi.util;

import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableDataBase;

public class FluidResource extends PropertyDefinition {
    public FluidResource(VariableDataBase var, ResourceDataBase[] models) {
        super(var, models);
    }
}
