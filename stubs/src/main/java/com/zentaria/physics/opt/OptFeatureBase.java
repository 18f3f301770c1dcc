// Stand-in for the Zentaria host API: the base of an optimization feature (an objective's data source).
package com.zentaria.physics.opt;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.physics.PhysicsFeature;

public abstract class OptFeatureBase extends ApplFeatureImpl {
    public OptFeatureBase(ResourceDataBase resource, AppContext context) {
        super(resource, context);
    }

    /** The suffix of the feature's objective variable: its tag. */
    protected String getVariableSuffix(PhysicsFeature feature) {
        return feature.getTag();
    }
}
