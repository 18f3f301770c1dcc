// Stand-in for the Zentaria host API: the base of a property; the steps are ApplPropImpl's.
package com.zentaria.applapi;

public class PropertyBase extends ApplPropImpl {
    public PropertyBase(String name, String descr, AppContext context) {
        super(name, descr, context);
    }
}
