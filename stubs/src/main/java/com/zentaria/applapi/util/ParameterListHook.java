// Stand-in for the Zentaria host API: declares the entries of an indexed property (one property per entry).
package com.zentaria.applapi.util;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;

import java.util.ArrayList;
import java.util.List;

public abstract class ParameterListHook implements FeatureHook {
    /** The entries, in order. */
    protected final List<ParameterSpec> entries = new ArrayList<>();

    @Override
    public void defineParameters(PropertyBuilder builder, AppContext context) {
        for (ParameterSpec entry : entries) {
            entry.declare(builder);
        }
    }

    @Override
    public void setDefaults(PropertyBuilder builder, AppContext context) {
    }

    @Override
    public void defineOptions(PropertyBuilder builder, AppContext context) {
    }

    @Override
    public void defineDependencies(PropertyBuilder builder, AppContext context) {
    }

    @Override
    public void defineGroups(PropertyBuilder builder, AppContext context) {
    }
}
