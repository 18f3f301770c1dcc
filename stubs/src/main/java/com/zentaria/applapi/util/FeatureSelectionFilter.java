// Stand-in for the Zentaria host API: narrows a feature's selection to the entities where the interface's features
// of the given types (or
// with the given settings) are, or (where the flag is false) are not; optionally on one entity dimension.
package com.zentaria.applapi.util;

import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.selections.ISelectionFilter;

import java.util.Arrays;

public class FeatureSelectionFilter implements ISelectionFilter {
    private final String[] types;
    private final boolean where;
    private final int dim;

    public FeatureSelectionFilter(Physics physics, PhysicsFeature feature, String[] types, boolean where, int dim) {
        this.types = types.clone();
        this.where = where;
        this.dim = dim;
    }

    public FeatureSelectionFilter(Physics physics, PhysicsFeature feature, String[] types, boolean where) {
        this(physics, feature, types, where, feature.getEdim());
    }

    public FeatureSelectionFilter(Physics physics, PhysicsFeature feature, String[] types) {
        this(physics, feature, types, true);
    }

    @Override
    public String toString() {
        return (where ? "where " : "where not ") + Arrays.toString(types) + " (dim " + dim + ")";
    }
}
