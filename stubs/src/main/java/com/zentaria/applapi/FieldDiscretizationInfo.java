// Stand-in for the Zentaria host API: a discretization info for one field; keeps the field beside the default level and
// levels.
package com.zentaria.applapi;

import com.zentaria.model.applapi.IApplField;

public abstract class FieldDiscretizationInfo extends CommonDiscretizationInfo {
    protected IApplField applField;

    public FieldDiscretizationInfo(IApplField applField, String defaultLevel, Levels... levels) {
        super(defaultLevel, levels);
        this.applField = applField;
    }
}
