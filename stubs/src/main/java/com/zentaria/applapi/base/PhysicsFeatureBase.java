// Stand-in for the Zentaria host API: the base of a feature of a physics interface; the steps are ApplFeatureImpl's.
package com.zentaria.applapi.base;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;

public class PhysicsFeatureBase extends ApplFeatureImpl {
    public PhysicsFeatureBase(String name, String descr, String shortName, AppContext context) {
        super(name, descr, shortName, context);
    }
}
