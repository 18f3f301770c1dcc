// Stand-in for the Zentaria host API: a condition "property (of a property group) has one of these values", with
// further conditions that must hold too; for a property, also the conditions that activate it.
package com.zentaria.model.param;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ParamActivator {
    private final String property;
    private final String[] values;
    private final String group;
    private final List<ParamActivator> constraints = new ArrayList<>();
    private final List<ParamActivator> activatedBy = new ArrayList<>();

    public ParamActivator(String property, String[] values, String group) {
        this.property = property;
        this.values = values.clone();
        this.group = group;
    }

    /** The property that the condition is on. */
    public String getProperty() {
        return property;
    }

    /** The interface's property group that holds the property, or null for a property of the feature itself. */
    public String getGroup() {
        return group;
    }

    /** A condition on a property of the feature itself. */
    public ParamActivator(String property, String[] values) {
        this(property, values, null);
    }

    public void addConstraints(ParamActivator[] more) {
        constraints.addAll(Arrays.asList(more));
    }

    /** Records a condition that activates the property that this activator stands for. */
    public void addActivatedBy(ParamActivator activator) {
        activatedBy.add(activator);
    }

    /** The conditions that activate the property that this activator stands for. */
    public ParamActivator[] getActivatedBy() {
        return activatedBy.toArray(new ParamActivator[0]);
    }

    /** Whether the condition holds: the property (of the feature, or of the interface's property group) has one of
     *  the values, and the further conditions hold too; for a vector, entry by entry, and the vector where one does. */
    public boolean holds(com.zentaria.model.internal.ParameterContainer feature,
            com.zentaria.model.internal.physics.Physics physics) {
        String value = group == null ? feature.getString(property) : physics.prop(group).getString(property);
        for (int i = 0; i < value.split(",").length; i++) {
            if (holds(feature, physics, i)) {
                return true;
            }
        }
        return holds(feature, physics, -1);
    }

    /** Whether the condition holds for one entry (index 0 or more) of a vector property, or for the whole value (-1). */
    public boolean holds(com.zentaria.model.internal.ParameterContainer feature,
            com.zentaria.model.internal.physics.Physics physics, int index) {
        String value = group == null ? feature.getString(property) : physics.prop(group).getString(property);
        String[] entries = value.split(",");
        if (!Arrays.asList(values).contains(index >= 0 && index < entries.length ? entries[index] : value)) {
            return false;
        }
        for (ParamActivator constraint : constraints) {
            if (!constraint.holds(feature, physics, index)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder((group == null ? "" : group + ".") + property + " in "
                + Arrays.toString(values));
        for (ParamActivator constraint : constraints) {
            text.append(" and ").append(constraint);
        }
        return text.toString();
    }
}
