// Stand-in for the Zentaria host API: the base of a feature on domains; the steps are ApplFeatureImpl's.
package com.zentaria.applapi.domain;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;

public class DomainFeatureImpl extends ApplFeatureImpl {
    public DomainFeatureImpl(String name, String descr, String shortName, AppContext context) {
        super(name, descr, shortName, context);
    }
}
