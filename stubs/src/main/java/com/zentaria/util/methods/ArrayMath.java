// Stand-in for the Zentaria host API: arithmetic on arrays.
package com.zentaria.util.methods;

public class ArrayMath {
    private ArrayMath() {
    }

    public static int[] intersect(int[] a, int[] b) {
        return ArrayUtil.intersect(a, b);
    }

    public static double sum(double[] values) {
        return java.util.Arrays.stream(values).sum();
    }
}
