// Stand-in for the Zentaria host API: a selection that a feature computes from its interface's entities; see
// PhysicsEntitySelection.
package com.zentaria.applapi;

import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;

public abstract class FeatureSelection extends PhysicsEntitySelection {
    protected FeatureSelection(Physics physics, PhysicsFeature feature, int entityDim) {
        super(physics, feature, entityDim);
    }
}
