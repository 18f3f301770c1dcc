// Stand-in for the Zentaria host API: a results table: its column headers and rows.
package com.zentaria.model.internal;

import java.util.Arrays;

public class TableFeature extends ModelEntity {
    private final Iterable<? extends ModelEntity> siblings;
    private String[] columnHeaders = new String[0];
    private double[][] tableData = new double[0][];

    public TableFeature(String tag, Iterable<? extends ModelEntity> siblings) {
        super(tag);
        this.siblings = siblings;
    }

    /** The name, numbered when another table has it. */
    public String getUniqueName(String name) {
        return ResultFeature.uniqueName(name, this, siblings);
    }

    public void setColumnHeaders(String[] columnHeaders) {
        this.columnHeaders = columnHeaders.clone();
    }

    public String[] getColumnHeaders() {
        return columnHeaders;
    }

    public void setTableData(double[][] tableData) {
        this.tableData = tableData.clone();
    }

    public double[][] getTableData() {
        return tableData;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(tag() + " \"" + name() + "\" " + Arrays.toString(columnHeaders));
        for (double[] row : tableData) {
            text.append(' ').append(Arrays.toString(row));
        }
        return text.toString();
    }
}
