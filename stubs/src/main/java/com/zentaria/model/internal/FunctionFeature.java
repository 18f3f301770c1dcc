// Stand-in for the Zentaria host API: a function node of the model (interpolation, analytic ...): its tag and settings.
package com.zentaria.model.internal;

public class FunctionFeature extends ModelEntity {

    public FunctionFeature(String tag, String type, String geom) {
        super(tag);
    }

    /** Sets one entry (row, column) of a table argument. */
    public void setIndex(String name, String value, int row, int column) {
        set(name + "[" + row + "][" + column + "]", value);
    }
}
