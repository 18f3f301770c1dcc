// Stand-in for the Zentaria host API: the base of a feature on boundaries; the steps are ApplFeatureImpl's.
package com.zentaria.applapi;

import com.zentaria.model.applapi.ResourceDataBase;

public class BoundaryFeature extends ApplFeatureImpl {
    public BoundaryFeature(String name, String descr, String shortName, AppContext context) {
        super(name, descr, shortName, context);
    }

    /** A boundary feature is on the boundaries. */
    @Override
    protected int[] getDimensions(AppContext context, int dim) {
        return new int[]{context.getSDimMax() - 1};
    }

    public BoundaryFeature(ResourceDataBase resource, AppContext context) {
        super(resource, context);
    }
}
