// Stand-in for the Zentaria host API: an integer solver setting.
package com.zentaria.nativeutil.properties;

public class IntProperty extends Property {
    public IntProperty(String name, String description, int value) {
        super(name, description, String.valueOf(value));
    }
}
