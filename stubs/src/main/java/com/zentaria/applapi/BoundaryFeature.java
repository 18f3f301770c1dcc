// Stand-in for the Zentaria host API: the base of a feature on boundaries; the steps are ApplFeatureImpl's.
package com.zentaria.applapi;

import com.zentaria.model.applapi.ResourceDataBase;

public class BoundaryFeature extends ApplFeatureImpl {
    public BoundaryFeature(String name, String descr, String shortName, AppContext context) {
        super(name, descr, shortName, context);
    }

    public BoundaryFeature(ResourceDataBase resource, AppContext context) {
        super(resource, context);
    }
}
