// Stand-in for the Zentaria host API: a named group of solver settings, kept in the order registered (a name registered again replaces its value).
package com.zentaria.nativeutil.properties;

import java.util.LinkedHashMap;
import java.util.Map;

public class PropertyGroup {
    private final String name;
    private final String description;
    private final Map<String, Property> props = new LinkedHashMap<>();

    public PropertyGroup(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public void registerProp(Property prop) {
        props.put(prop.name, prop);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append(" (").append(description).append(") {");
        String sep = "";
        for (Property prop : props.values()) {
            sb.append(sep).append(prop);
            sep = "; ";
        }
        return sb.append('}').toString();
    }
}
