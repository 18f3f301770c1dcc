// Stand-in for the Zentaria host API: a handler that the host runs when a watched property changes; the host calls
// onEvent(EventArgs).
package com.zentaria.applapi.events;

public abstract class EventHandlerBase extends EventHandler {
    protected EventHandlerBase(String... watched) {
        super(watched);
    }

    protected abstract void onEvent(EventArgs event);

    @Override
    protected void handleEvent(EventArgs event) {
        onEvent(event);
    }
}
