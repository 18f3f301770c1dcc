// Stand-in for the Zentaria host API: what changed when an event fires, as the event package's handlers read it: the
// interface, its context, the feature, and the old and new value.
package com.zentaria.applapi.event;

import com.zentaria.applapi.AppContext;
import com.zentaria.model.internal.ParamValue;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;

public class EventArgs {
    private final com.zentaria.applapi.events.EventArgs args;

    /** The same change as the host reports it. */
    public EventArgs(com.zentaria.applapi.events.EventArgs args) {
        this.args = args;
    }

    public Physics getPhysics() {
        return args.getPhysics();
    }

    public AppContext getApp() {
        return args.getContext();
    }

    /** The context, which mutes and unmutes the multiphysics events. */
    public AppContext getEventManager() {
        return args.getContext();
    }

    public PhysicsFeature getPhysicsFeature() {
        return args.getFeature();
    }

    public PhysicsFeature getFeature() {
        return args.getFeature();
    }

    public ParamValue getValue() {
        return args.getNewValue();
    }

    public ParamValue getNewValue() {
        return args.getNewValue();
    }

    public ParamValue getOldValue() {
        return args.getOldValue();
    }

    public String getProperty() {
        return args.getProperty();
    }

    /** The change as the host reports it. */
    protected com.zentaria.applapi.events.EventArgs getArgs() {
        return args;
    }
}
