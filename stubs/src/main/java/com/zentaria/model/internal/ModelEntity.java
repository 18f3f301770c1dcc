// Stand-in for the Zentaria host API: a node of the model tree (interface, feature, property, field) with a tag.
package com.zentaria.model.internal;

public class ModelEntity extends ParameterContainer implements Cloneable {
    private String tag;
    private ModelEntity derivedFrom;

    private String name;
    private ModelEntity container;
    private final java.util.List<String> entityFlags = new java.util.ArrayList<>();

    public ModelEntity(String tag) {
        this.tag = tag;
    }

    public String tag() {
        return tag;
    }

    /** Renames the entity. */
    public void tag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    /** The label of the entity; its tag unless one is set. */
    public String name() {
        return name == null ? tag : name;
    }

    public void name(String name) {
        this.name = name;
    }

    public String getDisplayString() {
        return name() + " (" + tag + ")";
    }

    /** The entity that holds this one (for a feature: the feature list of its interface or parent feature). */
    /** The physics interface that the entity belongs to (itself, or the first container that is one), or null. */
    public com.zentaria.model.internal.physics.Physics getApplmode() {
        ModelEntity entity = this;
        while (entity != null && !(entity instanceof com.zentaria.model.internal.physics.Physics)) {
            entity = entity.getContainer();
        }
        return (com.zentaria.model.internal.physics.Physics) entity;
    }

    public ModelEntity getContainer() {
        return container;
    }

    /** The model that the entity belongs to: its container's (null for an entity in no model). */
    public Model getModel() {
        return container == null ? null : container.getModel();
    }

    public void setContainer(ModelEntity container) {
        this.container = container;
    }

    /** Flags of the entity, by their literal (ModelEntityFlags). */
    public java.util.List<String> getEntityFlags() {
        return entityFlags;
    }

    private final java.util.Set<String> inactive = new java.util.HashSet<>();
    private final java.util.Set<String> activated = new java.util.HashSet<>();

    /**
     * Whether a property of the entity is active (shown and used): only a declared one (or one the host activated) is,
     * unless it is set inactive.
     */
    public boolean isActive(String property) {
        return !inactive.contains(property) && (getSpec(property) != null || activated.contains(property));
    }

    /** Whether one entry of a vector property is active: the property is, and its conditions hold for that entry. */
    public boolean isActive(String property, int index) {
        com.zentaria.model.param.ParamSpec spec = getSpec(property);
        com.zentaria.model.param.ParamActivator[] conditions = spec == null ? getConditions(property)
                : spec.getActivatedBy();
        return isActive(property) && (conditions.length == 0 || java.util.Arrays
                .stream(conditions).anyMatch(c -> c.holds(this, getApplmode(), index)));
    }

    public void setActive(String property, boolean active) {
        if (active) {
            inactive.remove(property);
            activated.add(property);
        } else {
            inactive.add(property);
        }
    }

    /** A shallow copy of the entity (same values, same container). */
    public ModelEntity copy() {
        try {
            return (ModelEntity) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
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
