// Stand-in for the Zentaria host API: the declaration of a matrix property of rows x columns.
package com.zentaria.model.param;

public class MatrixSpec extends ParamSpec {
    public MatrixSpec(int rows, int columns, String descr, String symbol) {
        super(descr, symbol, new int[]{rows, columns});
    }

    public MatrixSpec(int rows, int columns, String descr) {
        this(rows, columns, descr, null);
    }
}
