// Stand-in for the Zentaria host API: a reference to a (dependent) variable by name; an Expression of that name.
package com.zentaria.applapi.variables;

import com.zentaria.model.internal.Frame;

public class VariableRef extends Expression {
    private String prefix = "";
    private final String name;

    public VariableRef(String name) {
        super(name);
        this.name = name;
    }

    public VariableRef(Frame frame, String name) {
        this(name);
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public String toString() {
        return prefix == null ? name : prefix + name;
    }
}
