// Stand-in for the Zentaria host API: holds the property values (and their declarations) of a model entity.
package com.zentaria.model.internal;

import com.zentaria.model.param.ParamSpec;

import com.zentaria.model.internal.events.PostInitEventHook;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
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
        String oldValue = getString(name);
        getParamValue(name).set(value);
        if (changeListener != null && !oldValue.equals(value)) {
            changeListener.changed(this, name, oldValue, value);
        }
    }

    /** What the host does when a value of the entity changes: it runs the handlers that watch it. */
    public interface ChangeListener {
        void changed(ParameterContainer entity, String name, String oldValue, String value);
    }

    private ChangeListener changeListener;

    /** The host's listener of the entity's changes (the launcher sets it). */
    public void setChangeListener(ChangeListener listener) {
        this.changeListener = listener;
    }

    public ChangeListener getChangeListener() {
        return changeListener;
    }

    /** Sets a vector property (entries comma-separated). */
    public void set(String name, int value) {
        set(name, String.valueOf(value));
    }

    public void set(String name, String[] values) {
        set(name, String.join(",", values));
    }

    /** Sets a matrix property (rows separated by ';', entries by ','). */
    public void set(String name, String[][] values) {
        String[] rows = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            rows[i] = String.join(",", values[i]);
        }
        set(name, String.join(";", rows));
    }

    /** Sets one entry of a vector property; entries count from 1, as the plug-in numbers them. */
    public void set(String name, int index, String value) {
        String[] entries = getStringArray(name);
        if (index > entries.length) {
            entries = java.util.Arrays.copyOf(entries, index);
            java.util.Arrays.fill(entries, getStringArray(name).length, index - 1, "");
        }
        entries[index - 1] = value;
        set(name, String.join(",", entries));
    }

    /** Sets one row of a matrix property (rows separated by ';'). */
    public void set(String name, int row, String[] values) {
        String current = getString(name);
        java.util.List<String> rows = new java.util.ArrayList<>(current.isEmpty()
                ? java.util.List.of() : java.util.Arrays.asList(current.split(";", -1)));
        while (rows.size() <= row) {
            rows.add("");
        }
        rows.set(row, String.join(",", values));
        set(name, String.join(";", rows));
    }

    public ParamSpec getSpec(String name) {
        return specs.get(name);
    }

    public void setSpec(String name, ParamSpec spec) {
        specs.put(name, spec);
    }

    private final Map<String, com.zentaria.model.param.ParamActivator> conditions = new LinkedHashMap<>();

    /** The conditions of a property declared without a spec (a spec holds its own): what activates it. */
    public com.zentaria.model.param.ParamActivator[] getConditions(String name) {
        return conditions.containsKey(name) ? conditions.get(name).getActivatedBy()
                : new com.zentaria.model.param.ParamActivator[0];
    }

    public void setConditions(String name, com.zentaria.model.param.ParamActivator activator) {
        conditions.put(name, activator);
    }

    private final java.util.Set<String> variables = new java.util.LinkedHashSet<>();

    /** The declared properties that are variables of the model (PropertyBuilder.addVariable), in order. */
    public java.util.Set<String> getVariableNames() {
        return variables;
    }

    /** The names of the declared properties, in order. */
    public java.util.Set<String> getSpecNames() {
        return specs.keySet();
    }

    public Map<String, ParamValue> getValues() {
        return values;
    }

    public String get(String name) {
        return getString(name);
    }

    public String[] getStringArray(String name) {
        return getParamValue(name).getStringArray();
    }

    /** A matrix property: rows separated by ';', entries by ','; an empty row has no entries (an n-by-0 matrix). */
    public String[][] getDblStringArray(String name) {
        String value = getString(name);
        if (value.isEmpty()) {
            return new String[0][];
        }
        String[] rows = value.split(";", -1);
        String[][] matrix = new String[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            matrix[i] = rows[i].isEmpty() ? new String[0] : rows[i].split(",", -1);
        }
        return matrix;
    }

    private final List<PostInitEventHook> eventHooks = new ArrayList<>();

    /** The hooks that the host runs once the model is loaded. */
    public List<PostInitEventHook> getEventHooks() {
        return eventHooks;
    }
}
