// Stand-in for the Zentaria host API: the name of one entry of an indexed property and its variable (a ParameterKey).
package com.zentaria.applapi.util;

import com.zentaria.model.applapi.VariableDataBase;

public class ParamRef extends ParameterKey {
    public ParamRef(String name, VariableDataBase var) {
        super(name, var);
    }
}
