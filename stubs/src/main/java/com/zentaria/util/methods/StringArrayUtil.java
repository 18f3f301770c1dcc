// Stand-in for the Zentaria host API: string array helpers.
package com.zentaria.util.methods;

public class StringArrayUtil {
    private StringArrayUtil() {
    }

    public static boolean contains(String[] array, String value) {
        return ArrayUtil.contains(array, value);
    }

    public static int indexOf(String[] array, String value) {
        return ArrayUtil.indexOf(array, value);
    }

    public static String[] copy(String[] array) {
        return array.clone();
    }
}
