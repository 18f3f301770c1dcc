// Stand-in for the Zentaria host API: the value of one property of a feature, kept as text.
package com.zentaria.applapi.util;

public class ParamValue extends com.zentaria.model.internal.ParamValue {
    public ParamValue(String value) {
        super(value);
    }
}
