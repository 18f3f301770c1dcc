// Stand-in for the Zentaria host API: the base of a plug-in's extra settings of a feature; its steps declare nothing
// of their own (see stdfeatures.StandardFeatureHook).
package com.zentaria.applapi.hooks;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.stdfeatures.StandardFeatureHook;

public class BaseFeatureHook extends StandardFeatureHook {
    public BaseFeatureHook(AppContext context) {
    }
}
