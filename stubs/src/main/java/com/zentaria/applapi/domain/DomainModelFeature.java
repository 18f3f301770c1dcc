// Stand-in for the Zentaria host API: the base of a feature on domains that holds the material model; the steps are
// ApplFeatureImpl's.
package com.zentaria.applapi.domain;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;

public class DomainModelFeature extends ApplFeatureImpl {
    public DomainModelFeature(String name, String descr, String shortName, AppContext context) {
        super(name, descr, shortName, context);
    }
}
