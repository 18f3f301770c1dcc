// Stand-in for the Zentaria host API: a real-valued solver setting, with its lower bound where it has one.
package com.zentaria.nativeutil.properties;

public class DoubleProperty extends Property {
    public DoubleProperty(String name, String description, double value, LowerBound lowerBound) {
        super(name, description, value + " [" + lowerBound + "]");
    }

    public DoubleProperty(String name, String description, double value) {
        this(name, description, String.valueOf(value));
    }

    /** The value as the text the plug-in wrote. */
    public DoubleProperty(String name, String description, String value) {
        super(name, description, value);
    }
}
