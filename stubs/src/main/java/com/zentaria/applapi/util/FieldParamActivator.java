// Stand-in for the Zentaria host API: a condition on a property that belongs to one field (dependent variable) of
// the interface.
package com.zentaria.applapi.util;

import com.zentaria.model.param.ParamActivator;

public class FieldParamActivator extends ParamActivator {
    private final String fieldName;

    public FieldParamActivator(String fieldName, String property, String[] values) {
        super(property, values);
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
