// Stand-in for the Zentaria host API: the time variable of a frame, as it is written in an expression.
package com.zentaria.applapi.variables;

public class TimeVariable {
    private String time = "t";

    /** The time variable of the given name (the mesh's time in a moving frame). */
    public TimeVariable of(String time) {
        this.time = time;
        return this;
    }

    @Override
    public String toString() {
        return time;
    }
}
