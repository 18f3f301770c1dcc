// Stand-in for the Zentaria host API: the frame (spatial, material ...) in which a feature is defined.
package com.zentaria.applapi.util;

import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.physics.PhysicsFeature;

public class FeatureFrame {
    private final PhysicsFeature feature;
    private final FrameType frame;

    public FeatureFrame(PhysicsFeature feature, FrameType frame) {
        this.feature = feature;
        this.frame = frame;
    }

    @Override
    public String toString() {
        return feature.tag() + " in " + frame;
    }
}
