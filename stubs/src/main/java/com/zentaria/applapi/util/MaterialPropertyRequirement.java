// Stand-in for the Zentaria host API: a material property that a feature needs, and the material it is taken from (a
// PropertyDefinition).
package com.zentaria.applapi.util;

import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.physics.PhysicalQuantityID;

public class MaterialPropertyRequirement extends PropertyDefinition {
    public MaterialPropertyRequirement(PhysicalQuantityID quantity, ResourceDataBase[] models) {
        super(quantity, models);
    }
}
