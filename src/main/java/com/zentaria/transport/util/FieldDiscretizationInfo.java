/*
 * Supplies the parameter name and description for a discretization tied to an application field.
 * When the field's ID equals the dimensionless quantity's field name, it falls back to the
 * inherited values. The field and shape levels are fixed at construction, and both getters read
 * the stored field on each call.
 */
package com.zentaria.transport.util;

import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.applapi.IApplField;
import com.zentaria.model.internal.physics.PhysicalQuantityID;

public class FieldDiscretizationInfo extends FreeMolecularCommonDiscretizationInfo {
    protected IApplField field;

    public FieldDiscretizationInfo(IApplField field,
                                   String fieldType,
                                   Levels... shapes) {
        super(fieldType, shapes);
        this.field = field;
    }

    @Override
    public String getParameterName() {
        // Dimensionless fields use the default parameter name
        if (PhysicalQuantityID.DIMENSIONLESS.fieldName().equals(field.getApplFieldID()))
            return super.getParameterName();

        // For any other field, the name is the ax API result name joined to the field ID by an
        // underscore, so a field ID of T gives ax_T.
        return VariableDB.ApiRes.ax.name() +
                "_" + field.getApplFieldID();
    }

    @Override
    public String getDescription() {
        // Dimensionless fields use the default description
        if (PhysicalQuantityID.DIMENSIONLESS.fieldName().equals(field.getApplFieldID()))
            return super.getDescription();

        // The description comes straight from the field, so it is only as specific as the field's
        // own text.
        return field.getFieldDescr();
    }
}
