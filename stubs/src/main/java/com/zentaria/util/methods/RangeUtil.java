// Stand-in for the Zentaria host API: ranges of ints.
package com.zentaria.util.methods;

public class RangeUtil {
    private RangeUtil() {
    }

    /** start, start+step, ... up to and with end. */
    public static int[] range(int start, int step, int end) {
        return ArrayUtil.range(start, step, end);
    }
}
