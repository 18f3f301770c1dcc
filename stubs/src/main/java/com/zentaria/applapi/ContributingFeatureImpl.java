// Stand-in for the Zentaria host API: the base of a feature that adds to the features before it on an entity; the steps
// are ApplFeatureImpl's.
package com.zentaria.applapi;

public class ContributingFeatureImpl extends ApplFeatureImpl {
    public ContributingFeatureImpl(String name, String descr, String shortName, AppContext context) {
        super(name, descr, shortName, context);
    }
}
