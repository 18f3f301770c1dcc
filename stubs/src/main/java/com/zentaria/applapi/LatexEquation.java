// Stand-in for the Zentaria host API: the LaTeX text of an equation, built piece by piece.
package com.zentaria.applapi;

import com.zentaria.model.internal.physics.PhysicalQuantityID;

public class LatexEquation {
    private final StringBuilder text = new StringBuilder();

    public LatexEquation() {
    }

    public LatexEquation(String text) {
        this.text.append(text);
    }

    /** The symbol of the interface's variable of the quantity, bold where it is a vector. */
    public static String dependentVariableSymbol(AppContext context, PhysicalQuantityID quantity, boolean vector) {
        String name = PhysicalQuantityNames.getFieldName(context, quantity);
        return vector ? "\\mathbf{" + name + "}" : name;
    }

    public static String dependentVariableSymbol(AppContext context, PhysicalQuantityID quantity, boolean vector,
                                                 String[] components) {
        return dependentVariableSymbol(context, quantity, vector);
    }

    public LatexEquation append(String s) {
        text.append(s);
        return this;
    }

    public LatexEquation appendDerivative(String f, String x) {
        text.append("\\frac{\\partial " + f + "}{\\partial " + x + "}");
        return this;
    }

    public LatexEquation appendFraction(String num, String den) {
        text.append("\\frac{" + num + "}{" + den + "}");
        return this;
    }

    public LatexEquation appendHighlighted(String s) {
        text.append("\\mathbf{" + s + "}");
        return this;
    }

    public LatexEquation appendZeroFluxCondition(String flux) {
        text.append("-\\mathbf{n}\\cdot " + flux + " = 0");
        return this;
    }

    public LatexEquation appendFluxCondition(String flux, String value) {
        text.append("-\\mathbf{n}\\cdot " + flux + " = " + value);
        return this;
    }

    public LatexEquation beginContinuation() {
        text.append("\\quad ");
        return this;
    }

    public LatexEquation newLine() {
        text.append("\\\\ ");
        return this;
    }

    public LatexEquation appendEquation(LatexEquation other) {
        text.append(other);
        return this;
    }

    public LatexEquation highlight() {
        text.insert(0, "\\mathbf{").append("}");
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
