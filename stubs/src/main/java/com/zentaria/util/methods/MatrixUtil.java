// Stand-in for the Zentaria host API: matrix helpers.
package com.zentaria.util.methods;

public class MatrixUtil {
    private MatrixUtil() {
    }

    public static double[][] multiply(double[][] a, double[][] b) {
        return ArrayUtil.multiply(a, b);
    }

    /** X with a X = b, by Gaussian elimination with partial pivoting. */
    public static double[][] solve(double[][] a, double[][] b) {
        int n = a.length;
        double[][] m = ArrayUtil.copy(a);
        double[][] x = ArrayUtil.copy(b);
        for (int col = 0; col < n; col++) {
            int pivot = col;
            for (int row = col + 1; row < n; row++) {
                if (Math.abs(m[row][col]) > Math.abs(m[pivot][col])) {
                    pivot = row;
                }
            }
            double[] t = m[col];
            m[col] = m[pivot];
            m[pivot] = t;
            t = x[col];
            x[col] = x[pivot];
            x[pivot] = t;
            for (int row = 0; row < n; row++) {
                if (row != col) {
                    double f = m[row][col] / m[col][col];
                    for (int k = col; k < n; k++) {
                        m[row][k] -= f * m[col][k];
                    }
                    for (int k = 0; k < x[row].length; k++) {
                        x[row][k] -= f * x[col][k];
                    }
                }
            }
        }
        for (int row = 0; row < n; row++) {
            for (int k = 0; k < x[row].length; k++) {
                x[row][k] /= m[row][row];
            }
        }
        return x;
    }
}
