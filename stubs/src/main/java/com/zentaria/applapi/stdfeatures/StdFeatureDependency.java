// Stand-in for the Zentaria host API: the host's standard settings of a feature that depend on one of its properties;
// see StandardFeatureHook.
package com.zentaria.applapi.stdfeatures;

public class StdFeatureDependency extends StandardFeatureHook {
    private final String property;

    public StdFeatureDependency(String property) {
        this.property = property;
    }

    public String getProperty() {
        return property;
    }
}
