// Stand-in for the Zentaria host API: list helpers.
package com.zentaria.util.methods;

import java.util.ArrayList;
import java.util.List;

public class ListUtil {
    private ListUtil() {
    }

    public static boolean contains(String[] array, String value) {
        return ArrayUtil.contains(array, value);
    }

    /** The items that are of the given type, in order. */
    public static <T> List<T> ofType(List<?> items, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Object item : items) {
            if (type.isInstance(item)) {
                result.add(type.cast(item));
            }
        }
        return result;
    }
}
