// Stand-in for the Zentaria host API: the host's physical constants, each with its symbol and the name of its variable.
package com.zentaria.model.internal.physics;

public enum PhysicalConstantID {
    ACCELERATION_OF_GRAVITY("g"),
    AVOGADRO_CONSTANT("N_A"),
    BOLTZMANN_CONSTANT("k_B"),
    ELECTRON_MASS("me"),
    ELEMENTARY_CHARGE("e"),
    FARADAY_CONSTANT("F"),
    PERMITTIVITY_OF_VACUUM("epsilon0"),
    STEFAN_BOLTZMANN("sigma"),
    UNIVERSAL_GAS_CONSTANT("R");

    private final String symbol;

    PhysicalConstantID(String symbol) {
        this.symbol = symbol;
    }

    public String symbol() {
        return symbol;
    }

    /** The variable the host defines for the constant: its symbol with "_const" appended. */
    public String varName() {
        return symbol + "_const";
    }
}
