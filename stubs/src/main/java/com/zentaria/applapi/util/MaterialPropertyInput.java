// Stand-in for the Zentaria host API: a material property of a feature and its models (a PropertyDefinition).
package com.zentaria.applapi.util;

import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.physics.PhysicalQuantityID;

public class MaterialPropertyInput extends PropertyDefinition {
    public MaterialPropertyInput(PhysicalQuantityID quantity, ResourceDataBase[] models) {
        super(quantity, models);
    }

    public MaterialPropertyInput(VariableDataBase var, ResourceDataBase[] models) {
        super(var, models);
    }
}
