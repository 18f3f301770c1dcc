// Stand-in for the Zentaria host API: standard settings of the host; see StandardFeatureHook.
package com.zentaria.applapi.stdfeatures;

public class DefaultFeatureHook extends StandardFeatureHook {
    /** The host's standard setting "an" of a boundary feature, which the feature may annotate. */
    @Override
    public void defineParameters(com.zentaria.applapi.PropertyBuilder builder, com.zentaria.applapi.AppContext context) {
        builder.addParam(com.zentaria.applapi.variables.VariableDB.ApiRes.an.name(),
                com.zentaria.applapi.variables.VariableDB.ApiRes.an.descr());
    }
}
