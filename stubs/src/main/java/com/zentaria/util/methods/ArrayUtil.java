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

    /** The indices at which the value stands, or null where it does not. */
    public static int[] find(String[] array, String value) {
        int[] found = java.util.stream.IntStream.range(0, array.length).filter(i -> array[i].equals(value)).toArray();
        return found.length == 0 ? null : found;
    }

    public static int indexOf(int[] array, int value) {
        return java.util.stream.IntStream.range(0, array.length).filter(i -> array[i] == value).findFirst().orElse(-1);
    }

    public static boolean contains(int[] array, int value) {
        return indexOf(array, value) >= 0;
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

    /** The arrays one after another in one array. */
    public static <T> T[] concat(T[][] arrays) {
        List<T> all = new ArrayList<>();
        for (T[] array : arrays) {
            all.addAll(Arrays.asList(array));
        }
        // an array of the element type that the caller names (the first array may be of a narrower type)
        @SuppressWarnings("unchecked")
        T[] empty = (T[]) java.lang.reflect.Array.newInstance(arrays.getClass().getComponentType().getComponentType(), 0);
        return all.toArray(empty);
    }

    public static String[] copy(String[] array) {
        return array.clone();
    }

    public static double[][] copy(double[][] array) {
        double[][] result = new double[array.length][];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i].clone();
        }
        return result;
    }

    public static String[][] copy(String[][] array) {
        return deepCopy(array);
    }

    public static String[][] deepCopy(String[][] array) {
        String[][] result = new String[array.length][];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i].clone();
        }
        return result;
    }

    /** The values of a that b lacks. */
    public static int[] difference(int[] a, int[] b) {
        return java.util.stream.IntStream.of(a).filter(x -> indexOf(b, x) < 0).toArray();
    }

    /** The values of a that b has too. */
    public static int[] intersect(int[] a, int[] b) {
        return java.util.stream.IntStream.of(a).filter(x -> indexOf(b, x) >= 0).toArray();
    }

    public static String intToString(int value) {
        return Integer.toString(value);
    }

    public static String doubleToString(double value) {
        return Double.toString(value);
    }

    /** Each value as text: an integral value as an integer ("-1", "2"), any other as a decimal ("0.5"). */
    public static String[] doublesToStrings(double[] values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i] == (long) values[i] ? Long.toString((long) values[i]) : Double.toString(values[i]);
        }
        return result;
    }

    /** The values as comma-separated text (as a property holds an array). */
    public static String arrayToString(double[] values) {
        return String.join(",", doublesToStrings(values));
    }

    public static String[] toStringArray(int[] values) {
        return java.util.stream.IntStream.of(values).mapToObj(Integer::toString).toArray(String[]::new);
    }

    /** Fills every entry of the array with the value and gives the array back. */
    public static String[][] fill(String[][] array, String value) {
        for (String[] row : array) {
            Arrays.fill(row, value);
        }
        return array;
    }

    /** n copies of the value. */
    public static String[] filled(int n, String value) {
        String[] result = new String[n];
        Arrays.fill(result, value);
        return result;
    }

    public static String[] flatten(String[][] array) {
        List<String> all = new ArrayList<>();
        for (String[] row : array) {
            all.addAll(Arrays.asList(row));
        }
        return all.toArray(new String[0]);
    }

    /** The array with the value put in at the index. */
    public static String[] insert(String[] array, String value, int index) {
        List<String> all = new ArrayList<>(Arrays.asList(array));
        all.add(index, value);
        return all.toArray(new String[0]);
    }

    public static String join(String[] array) {
        return String.join(",", array);
    }

    /** The matrix product a b. */
    public static double[][] multiply(double[][] a, double[][] b) {
        double[][] result = new double[a.length][b.length == 0 ? 0 : b[0].length];
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < result[i].length; j++) {
                for (int k = 0; k < b.length; k++) {
                    result[i][j] += a[i][k] * b[k][j];
                }
            }
        }
        return result;
    }

    /** start, start+step, ... up to and with end. */
    public static int[] range(int start, int step, int end) {
        List<Integer> values = new ArrayList<>();
        for (int i = start; step > 0 ? i <= end : i >= end; i += step) {
            values.add(i);
        }
        return values.stream().mapToInt(Integer::intValue).toArray();
    }

    /** A name without its scope (the part after the last dot). */
    public static String toShortName(String name) {
        return name.substring(name.lastIndexOf('.') + 1);
    }

    public static int[] setDiff(int[] a, int[] b) {
        return difference(a, b);
    }

    /** The rows become columns. */
    public static String[][] transpose(String[][] rows) {
        String[][] result = new String[rows.length == 0 ? 0 : rows[0].length][rows.length];
        for (int i = 0; i < rows.length; i++) {
            for (int j = 0; j < rows[i].length; j++) {
                result[j][i] = rows[i][j];
            }
        }
        return result;
    }

    /** The matrix with the given column set (rows are lengthened where needed). */
    public static String[][] setColumn(String[][] rows, String[] column, int index) {
        String[][] result = new String[Math.max(rows.length, column.length)][];
        for (int i = 0; i < result.length; i++) {
            String[] row = i < rows.length ? rows[i] : new String[0];
            result[i] = Arrays.copyOf(row, Math.max(row.length, index + 1));
            if (i < column.length) {
                result[i][index] = column[i];
            }
        }
        return result;
    }

    public static double[][] toDoubles(String[][] rows) {
        double[][] result = new double[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            result[i] = Arrays.stream(rows[i]).mapToDouble(Double::parseDouble).toArray();
        }
        return result;
    }

    /** The entries of a value, row by row. */
    public static String[] valueToStrings(String[][] rows) {
        return flatten(rows);
    }

    /** The matrix-vector product as text: entry i is the sum of (m_ij)*(v_j) (of (m_ji)*(v_j) when transposed). */
    public static String[] multiply(String[][] matrix, String[] vector, boolean transposed) {
        String[][] m = transposed ? transpose(matrix) : matrix;
        String[] result = new String[m.length];
        for (int i = 0; i < m.length; i++) {
            List<String> terms = new ArrayList<>();
            for (int j = 0; j < vector.length && j < m[i].length; j++) {
                if (!m[i][j].trim().equals("0")) {
                    terms.add("(" + m[i][j] + ")*(" + vector[j] + ")");
                }
            }
            result[i] = terms.isEmpty() ? "0" : String.join("+", terms);
        }
        return result;
    }
}
