// Stand-in for the Zentaria host API: a variable named with its full scope (a VariableRef).
package com.zentaria.applapi.variables;

public class ScopedVariable extends VariableRef {
    public ScopedVariable(String name) {
        super(name);
    }

    /** The variable of this name in the scope given (its text put in front). */
    public VariableRef withScope(Object scope) {
        return new VariableRef(scope + toString());
    }
}
