// Stand-in for the Zentaria host API: a node of the model tree (interface, feature, property, field) with a tag.
package com.zentaria.model.internal;

public class ModelEntity extends ParameterContainer {
    private final String tag;
    private ModelEntity derivedFrom;

    public ModelEntity(String tag) {
        this.tag = tag;
    }

    public String tag() {
        return tag;
    }

    private final java.util.Set<String> inactive = new java.util.HashSet<>();

    /** Whether a property of the entity is active (shown and used); all are unless set otherwise. */
    public boolean isActive(String property) {
        return !inactive.contains(property);
    }

    public void setActive(String property, boolean active) {
        if (active) {
            inactive.remove(property);
        } else {
            inactive.add(property);
        }
    }

    public UnitConverter getConverter() {
        return new UnitConverter();
    }

    public ModelEntity getDerivedFrom() {
        return derivedFrom;
    }

    public void setDerivedFrom(ModelEntity derivedFrom) {
        this.derivedFrom = derivedFrom;
    }
}
