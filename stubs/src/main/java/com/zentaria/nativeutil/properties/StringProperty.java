// Stand-in for the Zentaria host API: a text solver setting; records its name, description and value.
package com.zentaria.nativeutil.properties;

public class StringProperty {
    final String name;
    private final String description;
    private final String value;

    public StringProperty(String name, String description, String value) {
        this.name = name;
        this.description = description;
        this.value = value;
    }

    @Override
    public String toString() {
        return name + " (" + description + ") = " + value;
    }
}
