// Stand-in for the Zentaria host API: a text solver setting.
package com.zentaria.nativeutil.properties;

public class StringProperty extends Property {
    public StringProperty(String name, String description, String value) {
        super(name, description, value);
    }
}
