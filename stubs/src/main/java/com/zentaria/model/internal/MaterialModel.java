// Stand-in for the Zentaria host API: a material model: name, identifier, flags, inputs, outputs and properties.
package com.zentaria.model.internal;

import com.zentaria.model.param.ParamSpec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MaterialModel {
    private final String name;
    private final String descr;
    private String identifier;
    private final List<String> entityFlags = new ArrayList<>();
    private final Map<String, ParamSpec> outputs = new LinkedHashMap<>();
    private final Map<String, String> properties = new LinkedHashMap<>();
    private final List<String> inputs = new ArrayList<>();
    private final Information info = new Information("info");

    public MaterialModel(String name, String descr) {
        this.name = name;
        this.descr = descr;
    }

    public void identifier(String identifier) {
        this.identifier = identifier;
    }

    public List<String> getEntityFlags() {
        return entityFlags;
    }

    public void setOutput(String name, ParamSpec spec) {
        outputs.put(name, spec);
    }

    public MaterialModel set(String name, String value) {
        properties.put(name, value);
        return this;
    }

    public void addInput(String input) {
        inputs.add(input);
    }

    public Information info() {
        return info;
    }

    @Override
    public String toString() {
        return name + " \"" + descr + "\" id=" + identifier + " flags=" + entityFlags + " inputs=" + inputs
                + " outputs=" + outputs.keySet() + " properties=" + properties.keySet() + " " + info;
    }
}
