// Stand-in for the Zentaria host API: listens for a named model event (or a change of the property of that name); the
// host calls onEvent.
package com.zentaria.applapi.event;

public abstract class ModelEventListener extends com.zentaria.applapi.events.EventHandler {
    private final String eventName;

    protected ModelEventListener(String eventName) {
        super(eventName);
        this.eventName = eventName;
    }

    protected abstract void onEvent(ModelEvent event);

    /** Runs the listener when the event is the one it listens for (the host's call). */
    public void fire(ModelEvent event) {
        if (event.getName().equals(eventName)) {
            onEvent(event);
        }
    }

    /** A change of the watched property, as the model event of that name with the new value. */
    @Override
    protected void handleEvent(com.zentaria.applapi.events.EventArgs event) {
        onEvent(new ModelEvent(event.getProperty(), new String[]{event.getValue()}));
    }
}
