// Stand-in for the Zentaria host API: the base of the initial values of an interface (named by its class); the steps
// are ApplFeatureImpl's, and it is a FeatureHook with the host's plain default for each step.
package com.zentaria.applapi.initvalues;

import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;

public class InitialValuesFeature extends ApplFeatureImpl implements FeatureHook {
    public InitialValuesFeature(AppContext context) {
        super(context);
    }

    /** The host's default for each property step: nothing of its own. */
    public void defineParameters(PropertyBuilder builder, AppContext context) {
    }

    public void setDefaults(PropertyBuilder builder, AppContext context) {
    }

    public void defineOptions(PropertyBuilder builder, AppContext context) {
    }

    public void defineDependencies(PropertyBuilder builder, AppContext context) {
    }

    public void defineGroups(PropertyBuilder builder, AppContext context) {
    }
}
