// Stand-in for the Zentaria host API: the base of a solver setting; records its name, description and value as text.
package com.zentaria.nativeutil.properties;

public abstract class Property {
    final String name;
    private final String description;
    private final String value;

    protected Property(String name, String description, String value) {
        this.name = name;
        this.description = description;
        this.value = value;
    }

    @Override
    public String toString() {
        return name + " (" + description + ") = " + value;
    }
}
