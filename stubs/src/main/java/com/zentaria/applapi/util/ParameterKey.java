// Stand-in for the Zentaria host API: the name of one entry of an indexed property (e.g. D_1) and the variable it is
// an entry of.
package com.zentaria.applapi.util;

import com.zentaria.model.applapi.VariableDataBase;

public class ParameterKey {
    private final String name;
    private final VariableDataBase var;

    public ParameterKey(String name, VariableDataBase var) {
        this.name = name;
        this.var = var;
    }

    public String name() {
        return name;
    }

    public VariableDataBase var() {
        return var;
    }

    /** The name of the material property, with the same index as the entry. */
    public String matName() {
        return name.startsWith(var.name()) ? var.matName() + name.substring(var.name().length()) : name;
    }
}
