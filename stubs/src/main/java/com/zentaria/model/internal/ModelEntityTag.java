// Stand-in for the Zentaria host API: a tag of a model entity: a name and its values.
package com.zentaria.model.internal;

import java.util.Arrays;

public class ModelEntityTag {
    private final String name;
    private final String[] values;

    public ModelEntityTag(String name, String[] values) {
        this.name = name;
        this.values = values == null ? new String[0] : values;
    }

    /** Whether the tags have the same name and share a value. */
    public boolean match(ModelEntityTag other) {
        if (!name.equals(other.name)) {
            return false;
        }
        for (String value : values) {
            if (Arrays.asList(other.values).contains(value)) {
                return true;
            }
        }
        return false;
    }
}
