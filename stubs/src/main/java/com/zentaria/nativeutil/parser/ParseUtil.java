// Stand-in for the Zentaria host API: parses numbers given as text (stoichiometric matrices ...).
package com.zentaria.nativeutil.parser;

public class ParseUtil {
    private ParseUtil() {
    }

    public static double[] parseDoubles(String[] values) {
        double[] numbers = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            numbers[i] = Double.parseDouble(values[i].trim());
        }
        return numbers;
    }

    public static double[][] parseMatrix(String[][] values) {
        double[][] numbers = new double[values.length][];
        for (int i = 0; i < values.length; i++) {
            numbers[i] = parseDoubles(values[i]);
        }
        return numbers;
    }
}
