// Stand-in for the Zentaria host API: standard settings of the host; see StandardFeatureHook.
package com.zentaria.applapi.stdfeatures;

public class DefaultSubfeature extends StandardFeatureHook {
}
