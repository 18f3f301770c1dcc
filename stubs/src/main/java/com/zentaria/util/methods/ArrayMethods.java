// Stand-in for the Zentaria host API: array helpers.
package com.zentaria.util.methods;

public class ArrayMethods {
    private ArrayMethods() {
    }

    public static <T> T[] concat(T[][] arrays) {
        return ArrayUtil.concat(arrays);
    }

    public static String[] concat(String[] a, String[] b) {
        return ArrayUtil.concat(new String[][]{a, b});
    }

    /** Whether the two matrices have the same entries. */
    public static boolean matches(int[][] a, int[][] b) {
        return java.util.Arrays.deepEquals(a, b);
    }
}
