// Stand-in for the Zentaria host API: a function node of the model (interpolation, analytic ...): its tag and settings.
package com.zentaria.model.internal;

public class FunctionFeature extends ModelEntity {

    private final String type;

    public FunctionFeature(String tag, String type, String geom) {
        super(tag);
        this.type = type;
    }

    /** The function type (Interpolation, Analytic ...). */
    public String getOperationID() {
        return type;
    }

    /** The scope that prefixes the function's name: functions are global here, so none. */
    public String scopeDot() {
        return "";
    }

    public int getInt(String name) {
        return Integer.parseInt(getString(name).trim());
    }

    /** Sets one entry (row, column) of a table argument. */
    public void setIndex(String name, String value, int row, int column) {
        set(name + "[" + row + "][" + column + "]", value);
    }
}
