// Stand-in for the Zentaria host API: the event of a list of model entities (features added or removed).
package com.zentaria.model.internal.events;

public class ModelEntityListEvent {
    private final Object object;

    public ModelEntityListEvent() {
        this(null);
    }

    /** An event on the list of entities of an object (interface or feature). */
    public ModelEntityListEvent(Object object) {
        this.object = object;
    }

    /** The object whose list of entities changed. */
    public Object getObject() {
        return object;
    }
}
