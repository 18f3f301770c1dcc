// Stand-in for the Zentaria host API: an integer solver setting; records its name, description and value.
package com.zentaria.nativeutil.properties;

public class IntProperty {
    final String name;
    private final String description;
    private final int value;

    public IntProperty(String name, String description, int value) {
        this.name = name;
        this.description = description;
        this.value = value;
    }

    @Override
    public String toString() {
        return name + " (" + description + ") = " + value;
    }
}
