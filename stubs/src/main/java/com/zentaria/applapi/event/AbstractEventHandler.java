// Stand-in for the Zentaria host API: a handler of an entity's change; the host calls handle(ChangeEvent).
package com.zentaria.applapi.event;

public abstract class AbstractEventHandler extends EventHandler {
    protected AbstractEventHandler(String property, String eventName) {
        super(property);
    }

    protected abstract void handle(ChangeEvent event);

    @Override
    protected void handle(com.zentaria.applapi.events.EventArgs event) {
        handle(new ChangeEvent(event));
    }
}
