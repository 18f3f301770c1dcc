// Stand-in for the Zentaria host API: facts about a feature in the model.
package com.zentaria.applapi.util;

import com.zentaria.model.internal.physics.PhysicsFeature;

public class ApplFeatureUtil {
    private ApplFeatureUtil() {
    }

    /** Whether the feature has put a constraint into the model. */
    public static boolean hasConstraint(PhysicsFeature feature) {
        return feature.hasConstraint();
    }
}
