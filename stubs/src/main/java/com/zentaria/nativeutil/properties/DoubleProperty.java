// Stand-in for the Zentaria host API: a real-valued solver setting; records its name, description, value and bound.
package com.zentaria.nativeutil.properties;

public class DoubleProperty {
    final String name;
    private final String description;
    private final String value;
    private final LowerBound lowerBound;

    public DoubleProperty(String name, String description, double value, LowerBound lowerBound) {
        this(name, description, String.valueOf(value), lowerBound);
    }

    public DoubleProperty(String name, String description, double value) {
        this(name, description, String.valueOf(value), null);
    }

    /** The value as the text the plug-in wrote. */
    public DoubleProperty(String name, String description, String value) {
        this(name, description, value, null);
    }

    private DoubleProperty(String name, String description, String value, LowerBound lowerBound) {
        this.name = name;
        this.description = description;
        this.value = value;
        this.lowerBound = lowerBound;
    }

    @Override
    public String toString() {
        return name + " (" + description + ") = " + value + (lowerBound == null ? "" : " [" + lowerBound + "]");
    }
}
