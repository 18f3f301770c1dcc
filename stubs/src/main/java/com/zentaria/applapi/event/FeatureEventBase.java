// Stand-in for the Zentaria host API: a handler of a feature's property change (of one feature, or of every feature of
// a type); the host calls handle(EventArgs).
package com.zentaria.applapi.event;

import com.zentaria.model.internal.physics.PhysicsFeature;

public abstract class FeatureEventBase extends EventHandler {
    private final String featureType;

    /** A handler of the property of every feature of the type. */
    protected FeatureEventBase(String featureType, String property, String eventName) {
        super(property);
        this.featureType = featureType;
    }

    protected FeatureEventBase(PhysicsFeature feature, String property, String eventName) {
        super(feature, property);
        this.featureType = feature.getApplfeatureID();
    }

    public String getFeatureType() {
        return featureType;
    }

    protected abstract void handle(EventArgs event);

    @Override
    protected void handle(com.zentaria.applapi.events.EventArgs event) {
        handle(new EventArgs(event));
    }
}
