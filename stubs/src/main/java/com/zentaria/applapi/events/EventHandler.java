// Stand-in for the Zentaria host API: a handler that the host runs when one of the properties it watches changes.
package com.zentaria.applapi.events;

public abstract class EventHandler {
    private final String[] watched;

    protected EventHandler(String... watched) {
        this.watched = watched;
    }

    /** The properties (or event names) that the handler watches. */
    public String[] getWatched() {
        return watched;
    }

    protected abstract void handleEvent(EventArgs event);

    /** Runs the handler (the host's call). */
    public void fire(EventArgs event) {
        handleEvent(event);
    }
}
