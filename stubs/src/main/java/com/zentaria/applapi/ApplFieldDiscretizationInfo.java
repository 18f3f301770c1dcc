// Stand-in for the Zentaria host API: a discretization info for a field of a physics interface; keeps the field beside
// the default level and levels.
package com.zentaria.applapi;

import com.zentaria.model.applapi.IApplField;

public abstract class ApplFieldDiscretizationInfo extends CommonDiscretizationInfo {
    protected IApplField field;

    public ApplFieldDiscretizationInfo(IApplField field, String defaultLevel, Levels... levels) {
        super(defaultLevel, levels);
        this.field = field;
    }
}
