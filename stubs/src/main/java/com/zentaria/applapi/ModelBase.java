// Stand-in for the Zentaria host API: the base of a property that selects a model; the steps are ApplPropImpl's.
package com.zentaria.applapi;

public class ModelBase extends ApplPropImpl {
    public ModelBase(String name, String descr, AppContext context) {
        super(name, descr, context);
    }
}
