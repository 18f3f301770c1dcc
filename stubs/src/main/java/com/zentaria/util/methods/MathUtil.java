// Stand-in for the Zentaria host API: arithmetic helpers.
package com.zentaria.util.methods;

public class MathUtil {
    private MathUtil() {
    }

    public static double sum(double[] values) {
        return ArrayMath.sum(values);
    }
}
