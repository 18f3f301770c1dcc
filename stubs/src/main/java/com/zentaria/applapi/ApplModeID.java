// Stand-in for the Zentaria host API: the id of a physics interface's type, as its context gives it.
package com.zentaria.applapi;

public class ApplModeID {
    private final String id;

    public ApplModeID(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
