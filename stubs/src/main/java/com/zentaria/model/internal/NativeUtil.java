// Stand-in for the Zentaria host API: the model's native numerics: rank and inverse of a matrix (Gaussian elimination).
package com.zentaria.model.internal;

public class NativeUtil {
    private static final double TOLERANCE = 1e-12;

    /** The rank of the matrix. */
    public int rank(double[][] matrix) {
        if (matrix.length == 0) {
            return 0;
        }
        double[][] a = copy(matrix);
        int rows = a.length;
        int columns = a[0].length;
        int rank = 0;
        for (int c = 0; c < columns && rank < rows; c++) {
            int pivot = rank;
            for (int r = rank + 1; r < rows; r++) {
                if (Math.abs(a[r][c]) > Math.abs(a[pivot][c])) {
                    pivot = r;
                }
            }
            if (Math.abs(a[pivot][c]) < TOLERANCE) {
                continue;
            }
            double[] swap = a[pivot];
            a[pivot] = a[rank];
            a[rank] = swap;
            for (int r = rank + 1; r < rows; r++) {
                double f = a[r][c] / a[rank][c];
                for (int k = c; k < columns; k++) {
                    a[r][k] -= f * a[rank][k];
                }
            }
            rank++;
        }
        return rank;
    }

    /** The inverse of the square matrix (Gauss-Jordan). */
    public double[][] invert(double[][] matrix) {
        int n = matrix.length;
        double[][] a = copy(matrix);
        double[][] inverse = new double[n][n];
        for (int i = 0; i < n; i++) {
            inverse[i][i] = 1;
        }
        for (int c = 0; c < n; c++) {
            int pivot = c;
            for (int r = c + 1; r < n; r++) {
                if (Math.abs(a[r][c]) > Math.abs(a[pivot][c])) {
                    pivot = r;
                }
            }
            double[] swap = a[pivot];
            a[pivot] = a[c];
            a[c] = swap;
            swap = inverse[pivot];
            inverse[pivot] = inverse[c];
            inverse[c] = swap;
            double p = a[c][c];
            for (int k = 0; k < n; k++) {
                a[c][k] /= p;
                inverse[c][k] /= p;
            }
            for (int r = 0; r < n; r++) {
                if (r != c) {
                    double f = a[r][c];
                    for (int k = 0; k < n; k++) {
                        a[r][k] -= f * a[c][k];
                        inverse[r][k] -= f * inverse[c][k];
                    }
                }
            }
        }
        return inverse;
    }

    private static double[][] copy(double[][] matrix) {
        double[][] a = new double[matrix.length][];
        for (int i = 0; i < matrix.length; i++) {
            a[i] = matrix[i].clone();
        }
        return a;
    }
}
