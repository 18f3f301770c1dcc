// Stand-in for the Zentaria host API: picks a field (dependent variable) of the interface by name.
package com.zentaria.applapi.util;

public class FieldSelector {
    private final String fieldName;

    public FieldSelector(String fieldName) {
        this.fieldName = fieldName;
    }

    @Override
    public String toString() {
        return fieldName;
    }
}
