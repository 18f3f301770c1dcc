// Stand-in for the Zentaria host API: the value of one property, kept as text (arrays as comma-separated text).
package com.zentaria.model.internal;

import com.zentaria.model.param.ParamSpec;

public class ParamValue {
    private String value;

    public ParamValue(String value) {
        this.value = value;
    }

    public String get() {
        return value;
    }

    public String getString() {
        return value;
    }

    public int getInt() {
        return Integer.parseInt(value.trim());
    }

    public String[] getStringArray() {
        return value.isEmpty() ? new String[0] : value.split(",", -1);
    }

    public void set(String value) {
        this.value = value;
    }

    /** Sets the value; the spec is the declaration it belongs to. */
    public void set(String value, ParamSpec spec) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
