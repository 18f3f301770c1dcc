// Stand-in for the Zentaria host API: the base of the initial values of an interface (feature id ApiRes.D, as the
// host's standard initial values feature); the steps are ApplFeatureImpl's, and it is a FeatureHook with the host's plain default for each step.
package com.zentaria.applapi.feature;

import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.variables.VariableDB;

public class InitFeature extends ApplFeatureImpl implements FeatureHook {
    public InitFeature(AppContext context) {
        super(VariableDB.ApiRes.D.name(), VariableDB.ApiRes.D.descr(), context);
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
