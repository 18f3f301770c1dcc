// Stand-in for the Zentaria host API: a handler of the change of one parameter of a property of the interface; the
// host calls handle(EventArgs).
package com.zentaria.applapi.event;

public abstract class PropertyEventBase extends EventHandler {
    private final String prop;

    protected PropertyEventBase(String prop, String param, String eventName) {
        super(param);
        this.prop = prop;
    }

    public String getProp() {
        return prop;
    }

    protected abstract void handle(EventArgs event);

    @Override
    protected void handle(com.zentaria.applapi.events.EventArgs event) {
        handle(new EventArgs(event));
    }
}
