// Stand-in for the Zentaria host API: records the mesh tables and boundary layers that a feature suggests.
package com.zentaria.model.automodeling;

import com.zentaria.model.internal.Selection;
import com.zentaria.model.operations.HAutoTable;

import java.util.ArrayList;
import java.util.List;

public class AutoMeshSuggestion implements IAutoMeshSuggestion {
    private final List<String> suggestions = new ArrayList<>();

    /** Suggests a predefined table and size for the mesh on a selection. */
    public void addPreferredTable(Selection selection, HAutoTable.PredefinedTables table, HAutoTable.Size size) {
        suggestions.add("table " + table + " " + size + " on " + selection);
    }

    /** Suggests boundary layers on the boundaries of a domain selection. */
    public void addBoundaryLayer(Selection domains, Selection boundaries, int layers, double stretching,
                                 double thicknessFactor) {
        suggestions.add("boundary layer on " + boundaries + " of " + domains + ": " + layers + " layers, stretching "
                + stretching + ", thickness factor " + thicknessFactor);
    }

    /** Suggests boundary layers with the default thickness factor. */
    public void addBoundaryLayer(Selection domains, Selection boundaries, int layers, double stretching) {
        suggestions.add("boundary layer on " + boundaries + " of " + domains + ": " + layers + " layers, stretching "
                + stretching);
    }

    @Override
    public String toString() {
        return String.join("; ", suggestions);
    }
}
