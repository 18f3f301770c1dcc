// Stand-in for the Zentaria host API: the base of a feature on domains; the steps are ApplFeatureImpl's.
package com.zentaria.applapi;

import com.zentaria.model.applapi.ResourceDataBase;

public class DomainFeature extends ApplFeatureImpl {
    public DomainFeature(String name, String descr, String shortName, AppContext context) {
        super(name, descr, shortName, context);
    }

    public DomainFeature(ResourceDataBase resource, AppContext context) {
        super(resource, context);
    }
}
