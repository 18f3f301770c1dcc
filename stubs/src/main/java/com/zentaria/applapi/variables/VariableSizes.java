// Stand-in for the Zentaria host API: the sizes of scalar, vector and tensor variables.
package com.zentaria.applapi.variables;

public class VariableSizes {
    public static final int[] SCALAR = {1};
    public static final int[] VECTOR = {3};
    public static final int[] TENSOR = {3, 3};

    private VariableSizes() {
    }
}
