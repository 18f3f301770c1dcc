/*
 * Fixes a field discretization to shape levels up to quadratic. It replaces the name and
 * description with fixed values that ignore the field ID, so it never takes the dimensionless
 * fallback of its parent.
 */
package com.zentaria.transport.util;

import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.applapi.IApplField;
import com.zentaria.model.internal.physics.PhysicalQuantityID;

public class FluxDiscretizationInfo extends FieldDiscretizationInfo {
    public FluxDiscretizationInfo(IApplField field, String fieldType) {
        super(field, fieldType, Levels.upTo(Levels.Quadratic));
    }

    @Override
    public String getParameterName() {
        return VariableDB.ApiRes.ax.name() +
                "_" + PhysicalQuantityID.PARTICLEFLUX.fieldName();
    }

    @Override
    public String getDescription() {
        return "Molecular_flux";
    }

    @Override
    public int getShapeOrder(String shape) {
        // The order is parsed from the shape string itself, not looked up among the levels given
        // at construction.
        return Levels.fromValue(shape).getOrder();
    }
}
