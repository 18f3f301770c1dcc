// Stand-in for the Zentaria host API: the base of a plug-in's settings of the interface's variables; its steps
// declare nothing of their own (see stdfeatures.StandardFeatureHook).
package com.zentaria.applapi.setup;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.stdfeatures.StandardFeatureHook;

public class VariableSetup extends StandardFeatureHook {
    public VariableSetup(AppContext context) {
    }
}
