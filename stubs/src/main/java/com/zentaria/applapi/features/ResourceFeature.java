// Stand-in for the Zentaria host API: the base of a feature of a table resource; the steps are ApplFeatureImpl's.
package com.zentaria.applapi.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.model.applapi.ResourceDataBase;

public class ResourceFeature extends ApplFeatureImpl {
    public ResourceFeature(ResourceDataBase resource, AppContext context) {
        super(resource, context);
    }
}
