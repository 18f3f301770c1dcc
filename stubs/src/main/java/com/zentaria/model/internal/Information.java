// Stand-in for the Zentaria host API: a node of descriptive information (children by name, a body text).
package com.zentaria.model.internal;

import java.util.LinkedHashMap;
import java.util.Map;

public class Information {
    private final String name;
    private String body;
    private final Map<String, Information> children = new LinkedHashMap<>();

    public Information(String name) {
        this.name = name;
    }

    public Information create(String child) {
        return children.computeIfAbsent(child, Information::new);
    }

    public void body(String body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return name + (body == null ? "" : "=" + body) + (children.isEmpty() ? "" : children.values().toString());
    }
}
