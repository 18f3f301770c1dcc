// Stand-in for the Zentaria host API: the base of a property; the steps are ApplPropImpl's.
package com.zentaria.applapi;

import com.zentaria.model.applapi.IApplMode;

public class PropertyDefinition extends ApplPropImpl {
    public PropertyDefinition(String name, String descr, IApplMode mode) {
        super(name, descr, mode);
    }
}
