// Stand-in for the Zentaria host API: the equation that a feature shows, kept as its text.
package com.zentaria.applapi;

public class EquationResult {
    private final String text;

    public EquationResult(Object equation) {
        this.text = String.valueOf(equation);
    }

    @Override
    public String toString() {
        return text;
    }
}
