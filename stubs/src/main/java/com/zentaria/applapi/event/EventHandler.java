// Stand-in for the Zentaria host API: the base of the event package's handlers: host feature event handlers (of one
// feature, or of none where they watch a type or a property); each base passes the change on to the step it declares.
package com.zentaria.applapi.event;

import com.zentaria.model.internal.physics.PhysicsFeature;

public abstract class EventHandler extends com.zentaria.applapi.events.FeatureEventBase {
    protected EventHandler(PhysicsFeature feature, String... watched) {
        super(feature, watched);
    }

    protected EventHandler(String... watched) {
        this(null, watched);
    }
}
