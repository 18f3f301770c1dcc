// Stand-in for the Zentaria host API: standard settings of the host; see StandardFeatureHook.
package com.zentaria.applapi.stdfeatures;

public class ConstraintSettings extends StandardFeatureHook {
    private final String property;

    public ConstraintSettings() {
        this(null);
    }

    /** The constraint settings that depend on one of the feature's properties. */
    public ConstraintSettings(String property) {
        this.property = property;
    }

    public String getProperty() {
        return property;
    }
}
