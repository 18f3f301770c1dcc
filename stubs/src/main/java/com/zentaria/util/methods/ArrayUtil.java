// Stand-in for the Zentaria host API: array helpers.
package com.zentaria.util.methods;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrayUtil {
    private ArrayUtil() {
    }

    public static boolean contains(String[] array, String value) {
        return indexOf(array, value) >= 0;
    }

    public static int indexOf(String[] array, String value) {
        return array == null ? -1 : Arrays.asList(array).indexOf(value);
    }

    /** The indices at which the value stands. */
    public static int[] find(int[] array, int value) {
        return java.util.stream.IntStream.range(0, array.length).filter(i -> array[i] == value).toArray();
    }

    /** The union of two arrays, in order, without repeats. */
    public static String[] merge(String[] a, String[] b) {
        List<String> all = new ArrayList<>(Arrays.asList(a));
        for (String s : b) {
            if (!all.contains(s)) {
                all.add(s);
            }
        }
        return all.toArray(new String[0]);
    }

    /** Appends one column (one entry to each row). */
    public static String[][] append(String[][] rows, String[] column) {
        String[][] result = new String[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            result[i] = Arrays.copyOf(rows[i], rows[i].length + 1);
            result[i][rows[i].length] = column[i];
        }
        return result;
    }

    public static String[] prefix(String prefix, String[] array) {
        String[] result = new String[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = prefix + array[i];
        }
        return result;
    }

    /** A variable name without repeated or trailing scope dots. */
    public static String normalizeName(String name) {
        String result = name.replaceAll("\\.+", ".");
        return result.endsWith(".") ? result.substring(0, result.length() - 1) : result;
    }
}
