// Stand-in for the Zentaria host API: a handler of a watched property's change; the host calls handleEvent(EventArgs).
package com.zentaria.applapi.events;

public abstract class PropertyChangeHandler extends EventHandler {
    protected PropertyChangeHandler(String... watched) {
        super(watched);
    }
}
