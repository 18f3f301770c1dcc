// Stand-in for the Zentaria host API: the base of a feature; the steps are ApplFeatureImpl's.
package com.zentaria.applapi.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.model.applapi.ResourceDataBase;

public class FeatureBase extends ApplFeatureImpl {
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
