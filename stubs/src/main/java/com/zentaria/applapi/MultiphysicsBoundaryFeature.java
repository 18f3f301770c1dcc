// Stand-in for the Zentaria host API: the base of a feature of a multiphysics interface; see MultiphysicsFeature.
package com.zentaria.applapi;

import com.zentaria.model.applapi.ResourceDataBase;

public class MultiphysicsBoundaryFeature extends MultiphysicsFeature {
    public MultiphysicsBoundaryFeature(ResourceDataBase resource, MultiphysicsMode mode, ApplFeatureImpl[] features) {
        super(resource, mode, features);
    }
}
