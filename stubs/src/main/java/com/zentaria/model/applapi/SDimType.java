// Stand-in for the Zentaria host API: the kinds of space dimension a feature or interface can be used in.
package com.zentaria.model.applapi;

public enum SDimType {
    ONED, TWOD, AXI, AXI1D, AXI2D, THREED;

    /** The kind of a model's space dimension: an axisymmetric model is AXI1D or AXI2D. */
    public static SDimType of(int sdim, boolean axisymmetric) {
        return sdim == 3 ? THREED : sdim == 1 ? (axisymmetric ? AXI1D : ONED) : axisymmetric ? AXI2D : TWOD;
    }

    /** The coordinates given, as many as the space dimension has (the others are out of its plane). */
    public String[] makeNSDimVector(String[] coordinates) {
        int n = this == THREED ? 3 : this == ONED || this == AXI1D ? 1 : 2;
        return java.util.Arrays.copyOf(coordinates, Math.min(n, coordinates.length));
    }

    /** The suffix that names the mesh of a geometry in time (its tag). */
    public static String getMeshTime(com.zentaria.model.internal.GeomSequence geom) {
        return "_" + geom.tag();
    }
}
