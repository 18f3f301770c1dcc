// Stand-in for the Zentaria host API: the base of a feature; the steps are ApplFeatureImpl's.
package com.zentaria.applapi.base;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.model.applapi.ResourceDataBase;

public class BaseFeatureAdapter extends ApplFeatureImpl {
    public BaseFeatureAdapter(ResourceDataBase resource, AppContext context) {
        super(resource, context);
    }
}
