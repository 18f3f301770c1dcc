// Stand-in for the Zentaria host API: a node of the model tree with a type and property values (a study step, an
// objective ...).
package com.zentaria.model.internal;

public class PropFeature extends ModelEntity {
    private final String type;

    public PropFeature(String tag, String type) {
        super(tag);
        this.type = type;
    }

    /** A dataset of the results, known by its tag only. */
    public PropFeature(String tag) {
        this(tag, "");
    }

    public String getType() {
        return type;
    }
}
