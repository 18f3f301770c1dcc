// Stand-in for the Zentaria host API: a handler of a watched property's change; the host calls handleEvent(EventArgs).
package com.zentaria.applapi.events;

public abstract class PropertyEventHandler extends EventHandler {
    protected PropertyEventHandler(String... watched) {
        super(watched);
    }
}
