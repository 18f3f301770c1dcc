// Stand-in for the Zentaria host API: the base of a feature with a name, description and short name; the steps are
// ApplFeatureImpl's.
package com.zentaria.applapi;

public class NamedApplFeature extends ApplFeatureImpl {
    public NamedApplFeature(String name, String descr, String shortName, AppContext context) {
        super(name, descr, shortName, context);
    }
}
