// Stand-in for the Zentaria host API: listens for a named model event; the host calls onEvent.
package com.zentaria.applapi.event;

public abstract class ModelEventListener {
    private final String eventName;

    protected ModelEventListener(String eventName) {
        this.eventName = eventName;
    }

    protected abstract void onEvent(ModelEvent event);

    /** Runs the listener when the event is the one it listens for (the host's call). */
    public void fire(ModelEvent event) {
        if (event.getName().equals(eventName)) {
            onEvent(event);
        }
    }
}
