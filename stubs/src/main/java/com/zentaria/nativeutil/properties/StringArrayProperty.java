// Stand-in for the Zentaria host API: a solver setting holding a list of texts; records its name, description and values.
package com.zentaria.nativeutil.properties;

import java.util.Arrays;

public class StringArrayProperty {
    final String name;
    private final String description;
    private final String[] values;

    public StringArrayProperty(String name, String description, String[] values) {
        this.name = name;
        this.description = description;
        this.values = values.clone();
    }

    @Override
    public String toString() {
        return name + " (" + description + ") = " + Arrays.toString(values);
    }
}
