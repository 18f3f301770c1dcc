// Stand-in for the Zentaria host API: ranges of ints, collection helpers.
package com.zentaria.util.methods;

public class CollectionUtil {
    private CollectionUtil() {
    }

    /** Adds the items to the collection. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void addAll(java.util.Collection collection, Object[] items) {
        collection.addAll(java.util.Arrays.asList(items));
    }

    /** start, start+step, ... up to and with end. */
    public static int[] range(int start, int step, int end) {
        return ArrayUtil.range(start, step, end);
    }
}
