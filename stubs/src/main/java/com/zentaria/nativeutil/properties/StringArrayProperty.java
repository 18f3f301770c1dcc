// Stand-in for the Zentaria host API: a solver setting holding a list of texts.
package com.zentaria.nativeutil.properties;

import java.util.Arrays;

public class StringArrayProperty extends Property {
    public StringArrayProperty(String name, String description, String[] values) {
        super(name, description, Arrays.toString(values));
    }
}
