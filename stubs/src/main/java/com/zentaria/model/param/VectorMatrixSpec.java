// Stand-in for the Zentaria host API: the declaration of n matrices of rows x columns.
package com.zentaria.model.param;

public class VectorMatrixSpec extends ParamSpec {
    public VectorMatrixSpec(int n, int rows, int columns, String descr) {
        super(descr, null, new int[]{n, rows, columns});
    }
}
