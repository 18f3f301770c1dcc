// Stand-in for the Zentaria host API: the kinds of file that a browse field offers.
package com.zentaria.util.classes;

public class FlFileTypes {
    private FlFileTypes() {
    }

    public enum Type {
        TEXT
    }
}
