// Stand-in for the Zentaria host API: the base of a feature, an ApplFeature; the steps are ApplFeatureImpl's.
package com.zentaria.applapi.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeature;
import com.zentaria.model.applapi.ResourceDataBase;

public class FeatureBase extends ApplFeature {
    public FeatureBase(String name, String descr, String shortName, AppContext context) {
        super(name, descr, shortName, context);
    }

    public FeatureBase(ResourceDataBase resource, AppContext context) {
        super(resource, context);
    }

    /** A standard feature named by its class. */
    public FeatureBase(AppContext context) {
        super(context);
    }

    /** The feature's name. */
    public String featureName() {
        return getName();
    }
}
