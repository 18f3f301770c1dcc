// Stand-in for the Zentaria host API: the base of a feature; the steps are ApplFeatureImpl's.
package com.zentaria.applapi.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.model.applapi.ResourceDataBase;

public class ApplFeatureBase extends ApplFeatureImpl {
    public ApplFeatureBase(ResourceDataBase resource, AppContext context) {
        super(resource, context);
    }
}
