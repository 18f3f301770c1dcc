// Stand-in for the Zentaria host API: the value of one property, kept as text (arrays as comma-separated text).
package com.zentaria.model.internal;

import com.zentaria.model.param.ParamSpec;

public class ParamValue {
    private String value;

    public ParamValue(String value) {
        this.value = value;
    }

    public String get() {
        return value;
    }

    public String getString() {
        return value;
    }

    public int getInt() {
        return Integer.parseInt(value.trim());
    }

    public String[] getStringArray() {
        return value.isEmpty() ? new String[0] : value.split(",", -1);
    }

    /**
     * The value as a matrix: rows separated by ';', entries by ','; a value without ';' is a column (one entry a row).
     */
    public String[][] getValue() {
        if (value.isEmpty()) {
            return new String[0][];
        }
        boolean matrix = value.contains(";");
        String[] rows = value.split(matrix ? ";" : ",", -1);
        String[][] result = new String[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            result[i] = matrix ? rows[i].split(",", -1) : new String[]{rows[i]};
        }
        return result;
    }

    /** The value as a matrix of the given dimensions: rows as stored, or a flat list of all entries cut in rows. */
    public String[][] getMatrix(int[] dims) {
        String[] all = getStringArray();
        if (value.contains(";") || dims.length < 2 || all.length != dims[0] * dims[1]) {
            return getValue();
        }
        String[][] result = new String[dims[0]][];
        for (int i = 0; i < dims[0]; i++) {
            result[i] = java.util.Arrays.copyOfRange(all, i * dims[1], (i + 1) * dims[1]);
        }
        return result;
    }

    /** Number of rows of the value (entries of a vector). */
    public int length() {
        return getValue().length;
    }

    /** The value as a list; the spec is the declaration it belongs to. */
    public String[] getStringArray(ParamSpec spec) {
        return getStringArray();
    }

    /** One entry of a vector value. */
    public String get(int index) {
        return getStringArray()[index];
    }

    /** One entry of a matrix value. */
    public String get(int row, int column) {
        return getValue()[row][column];
    }

    public int getInt(int index) {
        return Integer.parseInt(get(index).trim());
    }

    public void set(String value) {
        this.value = value;
    }

    /** Sets the value; the spec is the declaration it belongs to. */
    public void set(String value, ParamSpec spec) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
