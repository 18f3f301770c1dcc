// Stand-in for the Zentaria host API: the base of a physics interface; the steps are ApplFeatureImpl's.
package com.zentaria.applapi.base;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.model.applapi.ResourceDataBase;

public class PhysicsInterfaceBase extends ApplFeatureImpl {
    public PhysicsInterfaceBase(ResourceDataBase resource, AppContext context) {
        super(resource, context);
    }
}
