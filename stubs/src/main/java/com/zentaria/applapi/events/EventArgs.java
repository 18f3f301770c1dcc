// Stand-in for the Zentaria host API: what changed when an event fires: the property, its old and new value, and the
// entity (feature or property of the interface) and context it belongs to.
package com.zentaria.applapi.events;

import com.zentaria.applapi.AppContext;
import com.zentaria.model.internal.ModelEntity;
import com.zentaria.model.internal.ParamValue;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsProp;

public class EventArgs {
    private final String property;
    private final String value;
    private final String oldValue;
    private final AppContext context;
    private final ModelEntity source;

    public EventArgs(String property, String value) {
        this(property, "", value, null, null);
    }

    /** A change of the property of the source from the old value to the new one. */
    public EventArgs(String property, String oldValue, String value, AppContext context, ModelEntity source) {
        this.property = property;
        this.oldValue = oldValue;
        this.value = value;
        this.context = context;
        this.source = source;
    }

    /** The name of the property that changed. */
    public ParamValue param() {
        return new ParamValue(getProperty());
    }

    public String getProperty() {
        return property;
    }

    public String getValue() {
        return value;
    }

    public ParamValue getNewValue() {
        return new ParamValue(value);
    }

    /** The new value of the input (the property) that changed. */
    public ParamValue getInput() {
        return getNewValue();
    }

    public ParamValue getOldValue() {
        return new ParamValue(oldValue);
    }

    public AppContext getContext() {
        return context;
    }

    public Physics getPhysics() {
        return context == null ? null : context.getModelApplMode();
    }

    /** The entity whose property changed: the feature, or the physics interface for a property of the interface. */
    public ModelEntity getSource() {
        return source instanceof PhysicsProp ? ((PhysicsProp) source).getApplmode() : source;
    }

    /** The feature whose property changed, or null where a property of the interface changed. */
    public PhysicsFeature getFeature() {
        return source instanceof PhysicsFeature ? (PhysicsFeature) source : null;
    }

    public PhysicsFeature getPhysicsFeature() {
        return getFeature();
    }

    public PhysicsFeature feature() {
        return getFeature();
    }

    /** The property of the interface that changed, or null where a feature's property changed. */
    public PhysicsProp getProp() {
        return source instanceof PhysicsProp ? (PhysicsProp) source : null;
    }
}
