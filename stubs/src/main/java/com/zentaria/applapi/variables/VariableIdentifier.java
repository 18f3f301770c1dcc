// Stand-in for the Zentaria host API: a variable given by its name, placed in a scope (a VariableRef).
package com.zentaria.applapi.variables;

public class VariableIdentifier extends VariableRef {
    private String scope = "";

    public VariableIdentifier(String name) {
        super(name);
    }

    public VariableIdentifier setScope(String scope) {
        this.scope = scope;
        return this;
    }

    @Override
    public String toString() {
        return scope + super.toString();
    }
}
