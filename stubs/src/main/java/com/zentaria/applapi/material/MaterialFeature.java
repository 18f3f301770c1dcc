// Stand-in for the Zentaria host API: the base of a feature that takes material properties; the steps are
// ApplFeatureImpl's.
package com.zentaria.applapi.material;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;

public class MaterialFeature extends ApplFeatureImpl {
    public MaterialFeature(String name, String descr, String shortName, AppContext context) {
        super(name, descr, shortName, context);
    }
}
