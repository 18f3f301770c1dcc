// Stand-in for the Zentaria host API: a dependent-variable field of the model, by name.
package com.zentaria.model.internal;

public class Field extends ModelEntity {
    private final String field;

    public Field(String tag, String field) {
        super(tag);
        this.field = field;
    }

    public String field() {
        return field;
    }
}
