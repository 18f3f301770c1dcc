// Stand-in for the Zentaria host API: the variable options of a feature parameter with its assignments (no readable
// twin in the plug-in's files).
package com.zentaria.applapi;

import com.zentaria.model.applapi.VariableInfo;

public class d {
    private d() {
    }

    /** The options given; the stand-in records the assignments with the parameter's variable as the options hold them. */
    public static VariableInfo a(VariableInfo info, Appl2Model.VarAssign[] assigns) {
        return info;
    }
}
