// Stand-in for the Zentaria host API: the results node of the model: its plot groups and tables, as they are added.
package com.zentaria.model.internal;

import java.util.ArrayList;
import java.util.List;

public class ResultList extends ModelEntityList<ResultFeature> {
    private final TableList tables = new TableList();

    public ResultList() {
        super(null);
    }

    /** Creates a plot group of the space dimension and adds it. */
    public ResultFeature create(String tag, int sdim) {
        ResultFeature group = new ResultFeature(tag, "PlotGroup" + sdim + "D", this);
        add(group);
        return group;
    }

    /** The tables of the results. */
    public TableList table() {
        return tables;
    }

    /** The tables and plot groups, as lines. */
    public List<String> describe() {
        List<String> lines = new ArrayList<>();
        for (TableFeature table : tables) {
            lines.add("table " + table);
        }
        for (ResultFeature group : this) {
            lines.addAll(group.describe());
        }
        return lines;
    }
}
