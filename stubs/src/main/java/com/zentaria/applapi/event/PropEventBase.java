// Stand-in for the Zentaria host API: a handler of a change in a property of the interface; the host calls
// runEvent(EventArgs).
package com.zentaria.applapi.event;

public abstract class PropEventBase extends EventHandler {
    private final String prop;

    /** A handler of the property's change. */
    protected PropEventBase(String prop, String eventName) {
        super(prop);
        this.prop = prop;
    }

    /** A handler of the change of one parameter of the property. */
    protected PropEventBase(String prop, String param, String eventName) {
        super(param);
        this.prop = prop;
    }

    public String getProp() {
        return prop;
    }

    protected abstract void runEvent(EventArgs event);

    @Override
    protected void handle(com.zentaria.applapi.events.EventArgs event) {
        runEvent(new EventArgs(event));
    }
}
