// Stand-in for the Zentaria host API: the base of a feature; the steps are ApplFeatureImpl's.
package com.zentaria.applapi;

import com.zentaria.model.applapi.ResourceDataBase;

public class ApplFeature extends ApplFeatureImpl {
    public ApplFeature(String name, String descr, String shortName, AppContext context) {
        super(name, descr, shortName, context);
    }

    public ApplFeature(ResourceDataBase resource, AppContext context) {
        super(resource, context);
    }

    public ApplFeature(String name, String descr, AppContext context) {
        super(name, descr, context);
    }

    protected ApplFeature(AppContext context) {
        super(context);
    }
}
