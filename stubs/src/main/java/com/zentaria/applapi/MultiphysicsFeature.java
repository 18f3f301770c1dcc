// Stand-in for the Zentaria host API: the base of a feature of a multiphysics interface, made of the features of the
// interfaces it couples; the host hands those on as its sub-features.
package com.zentaria.applapi;

import com.zentaria.model.applapi.ResourceDataBase;

public class MultiphysicsFeature extends ApplFeatureImpl {
    private final ApplFeatureImpl[] features;

    public MultiphysicsFeature(ResourceDataBase resource, MultiphysicsMode mode, ApplFeatureImpl[] features) {
        super(resource, contextOf(mode));
        this.features = features.clone();
    }

    @Override
    public ApplFeatureImpl[] getSubFeatures(AppContext context) {
        return features.clone();
    }
}
