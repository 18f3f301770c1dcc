// Stand-in for the Zentaria host API: converts values between unit systems.
package com.zentaria.util.interfaces;

public interface IUnitConverter {
    /** Whether the model converts values between unit systems. */
    boolean useUnitSystems();
}
