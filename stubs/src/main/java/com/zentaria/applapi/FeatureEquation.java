// Stand-in for the Zentaria host API: the equation that a feature solves in a study, kept as the object given.
package com.zentaria.applapi;

public class FeatureEquation {
    private final Object equation;

    public FeatureEquation(Object equation) {
        this.equation = equation;
    }

    public Object getEquation() {
        return equation;
    }
}
