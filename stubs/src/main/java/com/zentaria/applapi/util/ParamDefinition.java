// Stand-in for the Zentaria host API: the name of one entry of an indexed property and its variable (a ParameterKey).
package com.zentaria.applapi.util;

import com.zentaria.model.applapi.VariableDataBase;

public class ParamDefinition extends ParameterKey {
    public ParamDefinition(String name, VariableDataBase var) {
        super(name, var);
    }
}
