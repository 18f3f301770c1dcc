// Stand-in for the Zentaria host API: builds the LaTeX text of a formula.
package com.zentaria.applapi;

public class FormulaBuilder {
    private final StringBuilder text = new StringBuilder();

    public FormulaBuilder append(String added) {
        text.append(added);
        return this;
    }

    /** The derivative of f with respect to x: \\frac{\\partial f}{\\partial x}. */
    public FormulaBuilder derivative(String f, String x) {
        text.append("\\frac{\\partial ").append(f).append("}{\\partial ").append(x).append("}");
        return this;
    }

    /** Starts a new line of the formula (LaTeX line break). */
    public FormulaBuilder newLine() {
        text.append(" \\\\ ");
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
