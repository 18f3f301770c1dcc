// Stand-in for the Zentaria host API: a material property that a feature needs (a PropertyDefinition).
package com.zentaria.applapi.util;

import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.physics.PhysicalQuantityID;

public class MaterialRequirement extends PropertyDefinition {
    public MaterialRequirement(PhysicalQuantityID quantity, ResourceDataBase[] models) {
        super(quantity, models);
    }
}
