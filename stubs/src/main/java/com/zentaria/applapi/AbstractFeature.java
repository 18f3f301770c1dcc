// Stand-in for the Zentaria host API: the base of a property; the steps are ApplPropImpl's.
package com.zentaria.applapi;

public class AbstractFeature extends ApplPropImpl {
    public AbstractFeature(String name, String descr, AppContext context) {
        super(name, descr, context);
    }
}
