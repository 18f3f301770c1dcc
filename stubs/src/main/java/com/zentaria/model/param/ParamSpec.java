// Stand-in for the Zentaria host API: the declaration of a property: description, symbol, size, default and allowed values.
package com.zentaria.model.param;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ParamSpec {
    private final String descr;
    private String symbol;
    private final int[] dims;
    private int[] dimension;
    private Map<String, String> validValues;

    protected ParamSpec(String descr, String symbol, int[] dims) {
        this.descr = descr;
        this.symbol = symbol;
        this.dims = dims;
    }

    public String getDescr() {
        return descr;
    }

    public String getSymbol() {
        return symbol;
    }

    public ParamSpec setSymbol(String symbol) {
        this.symbol = symbol;
        return this;
    }

    public int[] getDims() {
        return dims;
    }

    public ParamSpec setDimension(int[] dimension) {
        this.dimension = dimension;
        return this;
    }

    public int[] getDimension() {
        return dimension;
    }

    /** The unit of the property's dimension, for the entity that holds it. */
    public String getUnit(Object container) {
        return dimension == null ? "1" : com.zentaria.util.methods.BaseDimensions.toUnits(dimension);
    }

    /** Allowed values of the property: row 0 the values, row 1 their descriptions. */
    public void setValidValues(String name, String[][] valuesAndDescr) {
        validValues = new LinkedHashMap<>();
        for (int i = 0; i < valuesAndDescr[0].length; i++) {
            validValues.put(valuesAndDescr[0][i], valuesAndDescr.length > 1 ? valuesAndDescr[1][i] : valuesAndDescr[0][i]);
        }
    }

    /** The allowed values (row 0) and their descriptions (row 1); none where they are free. */
    public String[][] getValidValuesAndDescr(Object container) {
        if (validValues == null) {
            return new String[][]{new String[0], new String[0]};
        }
        return new String[][]{validValues.keySet().toArray(new String[0]), validValues.values().toArray(new String[0])};
    }
}
