// Stand-in for the Zentaria host API: SI base dimensions (m, kg, s, A, K, mol, cd) as exponent arrays.
package com.zentaria.util.methods;

public class BaseDimensions {
    public static final int COUNT = 7;
    private static final String[] UNITS = {"m", "kg", "s", "A", "K", "mol", "cd"};

    private BaseDimensions() {
    }

    /** Exponents of the base units named as "unit" or "unit^exponent"; a unit named twice adds up. */
    public static int[] fromUnits(String[] units) {
        int[] dimension = new int[COUNT];
        for (String unit : units) {
            String[] parts = unit.trim().split("\\^");
            int exponent = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 1;
            int index = java.util.Arrays.asList(UNITS).indexOf(parts[0].trim());
            if (index < 0) {
                throw new IllegalArgumentException("Unknown base unit: " + unit);
            }
            dimension[index] += exponent;
        }
        return dimension;
    }

    public static int[] parse(String[] units) {
        return fromUnits(units);
    }

    public static int[] parseDimensions(String[] units) {
        return fromUnits(units);
    }

    public static int[] dimensionless() {
        return new int[COUNT];
    }

    public static String toUnits(int[] dimension) {
        StringBuilder units = new StringBuilder();
        for (int i = 0; i < COUNT; i++) {
            if (dimension[i] != 0) {
                units.append(units.length() > 0 ? " " : "").append(UNITS[i]);
                if (dimension[i] != 1) {
                    units.append('^').append(dimension[i]);
                }
            }
        }
        return units.toString();
    }
}
