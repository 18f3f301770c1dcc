// Stand-in for the Zentaria host API: a named event of the model, with the values it concerns.
package com.zentaria.applapi.event;

public class ModelEvent {
    private final String name;
    private final String[] values;

    public ModelEvent(String name, String[] values) {
        this.name = name;
        this.values = values.clone();
    }

    public String getName() {
        return name;
    }

    public String[] getValues() {
        return values.clone();
    }
}
