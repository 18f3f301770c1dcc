// Stand-in for the Zentaria host API: declares a feature's properties; the host calls the steps in this order.
package com.zentaria.applapi;

public interface FeatureHook {
    void defineParameters(PropertyBuilder builder, AppContext context);

    void setDefaults(PropertyBuilder builder, AppContext context);

    void defineOptions(PropertyBuilder builder, AppContext context);

    void defineDependencies(PropertyBuilder builder, AppContext context);

    void defineGroups(PropertyBuilder builder, AppContext context);
}
