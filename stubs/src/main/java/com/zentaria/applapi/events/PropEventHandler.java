// Stand-in for the Zentaria host API: a handler of a watched property's change; the host calls handleEvent(EventArgs).
package com.zentaria.applapi.events;

public abstract class PropEventHandler extends EventHandler {
    protected PropEventHandler(String... watched) {
        super(watched);
    }
}
