// Stand-in for the Zentaria host API: a selection that a feature computes from its interface's entities.
package com.zentaria.applapi;

import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;

public abstract class PhysicsEntitySelection implements com.zentaria.model.selections.ISelectionFilter {
    protected final Physics physics;
    protected final PhysicsFeature feature;
    private final int entityDim;

    protected PhysicsEntitySelection(Physics physics, PhysicsFeature feature, int entityDim) {
        this.physics = physics;
        this.feature = feature;
        this.entityDim = entityDim;
    }

    public int getEntityDim() {
        return entityDim;
    }

    /** The entities of the interface's selection of that dimension, as the subclass filters them. */
    public int[] entities(int dim) {
        return filterEntities(dim, physics.selection().entities(dim));
    }

    protected abstract int[] filterEntities(int dim, int[] entities);

    protected int entityDim() {
        return entityDim;
    }

    protected com.zentaria.model.internal.ModelEntityTag createTag(String name, String[] values) {
        return new com.zentaria.model.internal.ModelEntityTag(name, values);
    }
}
