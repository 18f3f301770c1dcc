// Stand-in for the Zentaria host API: a material property of a feature, its models and the material it is taken from
// (a PropertyDefinition).
package com.zentaria.applapi.util;

import com.zentaria.applapi.SettingsDefinition;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.physics.PhysicalQuantityID;

public class MaterialPropertySettings extends PropertyDefinition implements SettingsDefinition {
    public MaterialPropertySettings(VariableDataBase var, ResourceDataBase[] models) {
        super(var, models);
    }

    public MaterialPropertySettings(PhysicalQuantityID quantity, ResourceDataBase[] models) {
        super(quantity, models);
    }
}
