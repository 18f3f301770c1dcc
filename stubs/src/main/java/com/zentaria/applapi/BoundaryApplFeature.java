// Stand-in for the Zentaria host API: the base of a feature on boundaries; the steps are ApplFeatureImpl's.
package com.zentaria.applapi;

public class BoundaryApplFeature extends ApplFeatureImpl {
    public BoundaryApplFeature(String name, String descr, String shortName, ApplMode mode) {
        super(name, descr, shortName, contextOf(mode));
    }

    /** A boundary feature is on the boundaries. */
    @Override
    protected int[] getDimensions(AppContext context, int dim) {
        return new int[]{context.getSDimMax() - 1};
    }
}
