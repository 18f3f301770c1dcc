// Stand-in for the Zentaria host API: ranges of ints.
package com.zentaria.util.methods;

public class MathUtils {
    private MathUtils() {
    }

    /** start, start+step, ... up to and with end. */
    public static int[] range(int start, int step, int end) {
        return ArrayUtil.range(start, step, end);
    }
}
