// Stand-in for the Zentaria host API: the base of a standard feature named by its class; the steps are
// ApplFeatureImpl's.
package com.zentaria.applapi.base;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;

public class BaseFeature extends ApplFeatureImpl {
    public BaseFeature(AppContext context) {
        super(context);
    }
}
