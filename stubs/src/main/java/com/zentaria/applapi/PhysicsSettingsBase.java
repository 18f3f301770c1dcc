// Stand-in for the Zentaria host API: the base of a property holding settings of the interface; the steps are
// ApplPropImpl's.
package com.zentaria.applapi;

public class PhysicsSettingsBase extends ApplPropImpl {
    public PhysicsSettingsBase(String name, String descr, AppContext context) {
        super(name, descr, context);
    }
}
