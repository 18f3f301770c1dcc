// Stand-in for the Zentaria host API: what changed when an event fires: the property and its new value.
package com.zentaria.applapi.events;

public class EventArgs {
    private final String property;
    private final String value;

    public EventArgs(String property, String value) {
        this.property = property;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public String getValue() {
        return value;
    }
}
