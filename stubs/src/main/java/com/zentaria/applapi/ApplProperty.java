// Stand-in for the Zentaria host API: the base of a property; the steps are ApplPropImpl's.
package com.zentaria.applapi;

public class ApplProperty extends ApplPropImpl {
    public ApplProperty(String name, String descr, AppContext context) {
        super(name, descr, context);
    }

    /** Applies the property again: runs its steps on its values (after a change elsewhere). */
    public void apply(AppContext context) {
        refresh(context);
    }
}
