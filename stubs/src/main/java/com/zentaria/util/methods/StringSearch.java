// Stand-in for the Zentaria host API: string search helpers.
package com.zentaria.util.methods;

public class StringSearch {
    private StringSearch() {
    }

    public static boolean contains(String[] array, String value) {
        return ArrayUtil.indexOf(array, value) >= 0;
    }
}
