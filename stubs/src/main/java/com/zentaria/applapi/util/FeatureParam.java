// Stand-in for the Zentaria host API: a feature's property for a variable, by its name.
package com.zentaria.applapi.util;

import com.zentaria.model.applapi.VariableDataBase;

public class FeatureParam {
    private final VariableDataBase var;

    public FeatureParam(VariableDataBase var) {
        this.var = var;
    }

    public String getName() {
        return var.name();
    }
}
