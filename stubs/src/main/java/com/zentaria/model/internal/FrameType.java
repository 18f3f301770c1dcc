// Stand-in for the Zentaria host API: the kinds of coordinate frame.
package com.zentaria.model.internal;

public enum FrameType {
    spatial, material
}
