// Stand-in for the Zentaria host API: the base of a feature; the steps are ApplFeatureImpl's.
package com.zentaria.applapi;

import com.zentaria.model.applapi.ResourceDataBase;

public class ApplFeatureBase extends ApplFeatureImpl {
    public ApplFeatureBase(String name, String descr, String shortName, AppContext context) {
        super(name, descr, shortName, context);
    }

    public ApplFeatureBase(ResourceDataBase resource, AppContext context) {
        super(resource, context);
    }

    public ApplFeatureBase(String name, String descr, AppContext context) {
        super(name, descr, context);
    }
}
