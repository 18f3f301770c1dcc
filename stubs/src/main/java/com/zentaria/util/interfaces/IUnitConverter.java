// Stand-in for the Zentaria host API: converts values between unit systems.
package com.zentaria.util.interfaces;

public interface IUnitConverter {
    /** Whether the model converts values between unit systems. */
    boolean useUnitSystems();

    /** The unit of the dimensions given, in the model's unit system. */
    String toString(Object dimension, String[] options);

    /** The unit of the base dimensions given. */
    default String toString(int[] dimension) {
        return toString((Object) dimension, new String[0]);
    }

    /** The unit of the field or quantity named. */
    String toString(String name);
}
