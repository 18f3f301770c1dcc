// Stand-in for the Zentaria host API: a quantity that a feature takes as input, with its default value (a
// PropertyDefinition).
package com.zentaria.applapi.util;

import com.zentaria.model.internal.physics.PhysicalQuantityID;

public class QuantityInputFeature extends PropertyDefinition {
    public QuantityInputFeature(PhysicalQuantityID quantity, String[][] defaultValue) {
        super(quantity, defaultValue);
    }

    /** A model input is named by the physics variable of its quantity (same description) and "e". */
    @Override
    public String getPropertyName() {
        for (com.zentaria.physics.util.PhysicsDB.Var var : com.zentaria.physics.util.PhysicsDB.Var.values()) {
            if (var.descr().equals(quantity().descr())) {
                return var.name() + com.zentaria.applapi.variables.VariableDB.ApiRes.e;
            }
        }
        return super.getPropertyName();
    }
}
