// Stand-in for the Zentaria host API: a coordinate frame (spatial, material ...); its variables carry its suffix.
package com.zentaria.model.internal;

public class Frame {
    private final FrameType type;

    public Frame(FrameType type) {
        this.type = type;
    }

    public FrameType getType() {
        return type;
    }

    public String tag() {
        return type.name();
    }

    /** Suffix of the frame's mesh variables: "_spatial" for the spatial frame, and so on. */
    public String varNameSuffix() {
        return "_" + type.name();
    }
}
