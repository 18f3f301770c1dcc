// Stand-in for the Zentaria host API: the event of a change on a model entity (a feature or property).
package com.zentaria.model.internal.events;

public class ModelEntityEvent {
    private final Object object;

    public ModelEntityEvent(Object object) {
        this.object = object;
    }

    /** The entity that changed. */
    public Object getObject() {
        return object;
    }
}
