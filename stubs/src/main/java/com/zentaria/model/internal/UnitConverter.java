// Stand-in for the Zentaria host API: the unit converter of a model entity; knows only the unit it is asked about.
package com.zentaria.model.internal;

public class UnitConverter implements com.zentaria.util.interfaces.IUnitConverter {
    /** The stand-in's models use SI units only. */
    public boolean useUnitSystems() {
        return false;
    }

    public String toString(Object dimension, String[] options) {
        return String.valueOf(dimension);
    }

    public String toString(String name) {
        return name;
    }

    /** The units compatible with "value[unit]": here just that unit. */
    public CompatibleUnits getCompatibleUnits(String expression) {
        int open = expression.indexOf('[');
        int close = expression.lastIndexOf(']');
        String unit = open >= 0 && close > open ? expression.substring(open + 1, close) : "1";
        return new CompatibleUnits(new String[]{unit});
    }

    /** The answer of getCompatibleUnits. */
    public static class CompatibleUnits {
        public final String[] units;

        CompatibleUnits(String[] units) {
            this.units = units;
        }
    }
}
