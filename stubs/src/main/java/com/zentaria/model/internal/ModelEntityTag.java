// Stand-in for the Zentaria host API: a tag of a kind with names, put on a model entity (which features overwrite it).
package com.zentaria.model.internal;

import java.util.Arrays;

public class ModelEntityTag {
    private final String kind;
    private final String[] names;

    public ModelEntityTag(String kind, String[] names) {
        this.kind = kind;
        this.names = names == null ? new String[0] : names;
    }

    /** Whether the other tag is of the same kind and shares a name with this one. */
    public boolean match(ModelEntityTag other) {
        return kind.equals(other.kind) && Arrays.stream(names).anyMatch(n -> Arrays.asList(other.names).contains(n));
    }
}
