// Stand-in for the Zentaria host API: the base of a feature; the steps are ApplFeatureImpl's.
package com.zentaria.applapi.feature;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.model.applapi.ResourceDataBase;

public class BaseFeature extends ApplFeatureImpl {
    public BaseFeature(ResourceDataBase resource, AppContext context) {
        super(resource, context);
    }
}
