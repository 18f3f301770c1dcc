// Stand-in for the Zentaria host API: the base of a property that groups settings of the interface; the steps are
// ApplPropImpl's.
package com.zentaria.applapi;

public class PropertyGroup extends ApplPropImpl {
    public PropertyGroup(String name, String descr, AppContext context) {
        super(name, descr, context);
    }
}
