// Stand-in for the Zentaria host API: an event handler of one feature; the host calls handle(EventArgs).
package com.zentaria.applapi.events;

import com.zentaria.model.internal.physics.PhysicsFeature;

public abstract class FeatureEventBase extends PhysicsEventBase {
    private final PhysicsFeature feature;

    protected FeatureEventBase(PhysicsFeature feature, String... watched) {
        super(watched);
        this.feature = feature;
    }

    public PhysicsFeature getHookFeature() {
        return feature;
    }

    protected abstract void handle(EventArgs event);

    @Override
    protected void handleEvent(EventArgs event) {
        handle(event);
    }
}
