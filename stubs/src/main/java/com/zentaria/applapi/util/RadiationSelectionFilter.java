// Stand-in for the Zentaria host API: narrows a feature's selection by the interface's features of the given types
// or settings (a
// FeatureSelectionFilter).
package com.zentaria.applapi.util;

import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;

public class RadiationSelectionFilter extends FeatureSelectionFilter {
    public RadiationSelectionFilter(Physics physics, PhysicsFeature feature, String[] types, boolean where) {
        super(physics, feature, types, where);
    }
}
