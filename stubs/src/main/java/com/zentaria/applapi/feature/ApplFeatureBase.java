// Stand-in for the Zentaria host API: the base of a feature; the steps are ApplFeatureImpl's.
package com.zentaria.applapi.feature;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;

public class ApplFeatureBase extends ApplFeatureImpl {
    public ApplFeatureBase(String name, String descr, String shortName, AppContext context) {
        super(name, descr, shortName, context);
    }
}
