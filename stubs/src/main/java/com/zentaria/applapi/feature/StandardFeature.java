// Stand-in for the Zentaria host API: the base of a feature; the steps are ApplFeatureImpl's.
package com.zentaria.applapi.feature;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.model.applapi.ResourceDataBase;

public class StandardFeature extends ApplFeatureImpl {
    public StandardFeature(ResourceDataBase resource, AppContext context) {
        super(resource, context);
    }
}
