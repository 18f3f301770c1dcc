// Stand-in for the Zentaria host API: holds the property values (and their declarations) of a model entity.
package com.zentaria.model.internal;

import com.zentaria.model.param.ParamSpec;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParameterContainer {
    private final Map<String, ParamValue> values = new LinkedHashMap<>();
    private final Map<String, ParamSpec> specs = new LinkedHashMap<>();

    public boolean hasParam(String name) {
        return values.containsKey(name);
    }

    /** The value of a property; an unset property reads as the empty text. */
    public ParamValue getParamValue(String name) {
        return values.computeIfAbsent(name, n -> new ParamValue(""));
    }

    public String getString(String name) {
        return getParamValue(name).getString();
    }

    public void set(String name, String value) {
        getParamValue(name).set(value);
    }

    public ParamSpec getSpec(String name) {
        return specs.get(name);
    }

    public void setSpec(String name, ParamSpec spec) {
        specs.put(name, spec);
    }

    public Map<String, ParamValue> getValues() {
        return values;
    }
}
