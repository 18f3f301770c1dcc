// Stand-in for the Zentaria host API: records each property that a feature declares, its default, its allowed values,
// its dependencies and groups, and writes the defaults into the feature's values.
package com.zentaria.applapi;

import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.model.param.ParamSpec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PropertyBuilder {
    /** A declared property. */
    public static final class Property {
        public final String name;
        public final ParamSpec spec;
        public String defaultValue = "";
        public String[][] allowedValues;
        public final List<String> dependencies = new ArrayList<>();

        Property(String name, ParamSpec spec) {
            this.name = name;
            this.spec = spec;
        }
    }

    /** A group of properties shown together. */
    public static final class Group {
        public final String descr;
        public final String[] members;
        public boolean expanded;

        Group(String descr, String[] members) {
            this.descr = descr;
            this.members = members.clone();
        }

        public Group expand() {
            expanded = true;
            return this;
        }
    }

    private final ParameterContainer target;
    private final Map<String, Property> properties = new LinkedHashMap<>();
    private final List<Group> groups = new ArrayList<>();

    public PropertyBuilder(ParameterContainer target) {
        this.target = target;
    }

    public Map<String, Property> getProperties() {
        return properties;
    }

    public List<Group> getGroups() {
        return groups;
    }

    private Property property(String name) {
        return properties.computeIfAbsent(name, n -> new Property(n, null));
    }

    /** Declares a property, with the spec that its table gives. */
    public Property declare(String name, ParamSpec spec) {
        Property property = new Property(name, spec);
        properties.put(name, property);
        target.setSpec(name, spec);
        if (!target.hasParam(name)) {
            target.set(name, "");
        }
        return property;
    }

    /** Sets a default; the value applies where none is set yet. */
    public void setDefault(String name, String value) {
        property(name).defaultValue = value;
        if (target.getString(name).isEmpty()) {
            target.set(name, value);
        }
    }

    public void setAllowed(String name, String[][] valuesAndDescr) {
        property(name).allowedValues = valuesAndDescr;
        if (property(name).spec != null) {
            property(name).spec.setValidValues(name, valuesAndDescr);
        }
    }

    public void addDependencyText(String name, String text) {
        property(name).dependencies.add(text);
    }

    public Property addVariable(VariableDataBase var) {
        return declare(var.name(), var.spec());
    }

    public Group addGroup(String descr, String[] members) {
        Group group = new Group(descr, members);
        groups.add(group);
        return group;
    }

    /** Shows the property only when the activator's condition holds. */
    public void applyActivator(AppContext context, String name, ParamActivator activator, boolean hide) {
        addDependencyText(name, "active when " + activator);
    }
}
