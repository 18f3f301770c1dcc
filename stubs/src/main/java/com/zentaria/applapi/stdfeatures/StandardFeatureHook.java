// Stand-in for the Zentaria host API: the host's standard settings that a feature hands on with its own; they declare
// none of the host's own properties in the stand-in.
package com.zentaria.applapi.stdfeatures;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;

public class StandardFeatureHook implements FeatureHook {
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
