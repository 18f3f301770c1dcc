// Stand-in for the Zentaria host API: the base of a property holding stabilization settings; the steps are
// ApplPropImpl's.
package com.zentaria.applapi;

public class StabilizationBase extends ApplPropImpl {
    public StabilizationBase(String name, String descr, AppContext context) {
        super(name, descr, context);
    }
}
