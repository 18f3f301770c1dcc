// Stand-in for the Zentaria host API: the base of a property; the steps are ApplPropImpl's.
package com.zentaria.applapi;

public class PropFeatureImpl extends ApplPropImpl {
    public PropFeatureImpl(String name, String descr, AppContext context) {
        super(name, descr, context);
    }
}
