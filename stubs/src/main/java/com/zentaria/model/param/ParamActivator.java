// Stand-in for the Zentaria host API: a condition "property (of a property group) has one of these values", with
// further conditions that must hold too.
package com.zentaria.model.param;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ParamActivator {
    private final String property;
    private final String[] values;
    private final String group;
    private final List<ParamActivator> constraints = new ArrayList<>();

    public ParamActivator(String property, String[] values, String group) {
        this.property = property;
        this.values = values.clone();
        this.group = group;
    }

    public void addConstraints(ParamActivator[] more) {
        constraints.addAll(Arrays.asList(more));
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(group + "." + property + " in " + Arrays.toString(values));
        for (ParamActivator constraint : constraints) {
            text.append(" and ").append(constraint);
        }
        return text.toString();
    }
}
