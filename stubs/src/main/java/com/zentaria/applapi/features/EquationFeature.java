// Stand-in for the Zentaria host API: the base of a feature that adds an equation; the steps are ApplFeatureImpl's.
package com.zentaria.applapi.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;

public class EquationFeature extends ApplFeatureImpl {
    public EquationFeature(String name, String descr, String shortName, AppContext context) {
        super(name, descr, shortName, context);
    }
}
