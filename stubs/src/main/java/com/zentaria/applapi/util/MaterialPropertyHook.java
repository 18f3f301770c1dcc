// Stand-in for the Zentaria host API: a material property of a feature and the materials it is taken from (a
// PropertyDefinition).
package com.zentaria.applapi.util;

import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.physics.PhysicalQuantityID;

public class MaterialPropertyHook extends PropertyDefinition {
    public MaterialPropertyHook(PhysicalQuantityID quantity, ResourceDataBase[] models) {
        super(quantity, models);
    }
}
