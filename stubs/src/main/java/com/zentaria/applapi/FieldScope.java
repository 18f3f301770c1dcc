// Stand-in for the Zentaria host API: the scope of a field's discretization, with a name prefix.
package com.zentaria.applapi;

public class FieldScope {
    private final String[] discretization;
    private String prefix = "";

    public FieldScope(AppContext context, String[] discretization) {
        this.discretization = discretization;
    }

    public FieldScope withPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    public FieldScope qualify(String prefix) {
        return withPrefix(prefix);
    }

    /** The text put in front of a name in this scope. */
    @Override
    public String toString() {
        return prefix;
    }
}
