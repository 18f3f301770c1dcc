// Stand-in for the Zentaria host API: the base of a property; the steps are ApplPropImpl's.
package com.zentaria.applapi;

public class PhysicsPropertyBase extends ApplPropImpl {
    public PhysicsPropertyBase(String name, String descr, AppContext context) {
        super(name, descr, context);
    }
}
