// Stand-in for the Zentaria host API: a selection that a feature computes from its interface's entities; see
// PhysicsEntitySelection.
package com.zentaria.applapi;

import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;

public abstract class FeatureSelection extends PhysicsEntitySelection {
    protected FeatureSelection(Physics physics, PhysicsFeature feature, int entityDim) {
        super(physics, feature, entityDim);
    }

    /** The dimension of the entities that the selection holds. */
    protected int entityDim() {
        return getEntityDim();
    }

    /** A tag of a kind with the names given. */
    protected com.zentaria.model.internal.ModelEntityTag createTag(String kind, String[] names) {
        return new com.zentaria.model.internal.ModelEntityTag(kind, names);
    }
}
