// Stand-in for the Zentaria host API: the base of the handlers of changes in an interface's features and properties;
// the host calls handleEvent(EventArgs).
package com.zentaria.applapi.events;

public abstract class PhysicsEventBase extends EventHandler {
    protected PhysicsEventBase(String... watched) {
        super(watched);
    }
}
