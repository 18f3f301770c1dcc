// Stand-in for the Zentaria host API: a material property that a feature needs and its models (a PropertyDefinition).
package com.zentaria.applapi.util;

import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.physics.PhysicalQuantityID;

public class QuantityDescriptor extends PropertyDefinition {
    public QuantityDescriptor(PhysicalQuantityID quantity, ResourceDataBase[] models) {
        super(quantity, models);
    }
}
