// Stand-in for the Zentaria host API: the LaTeX text of an equation, built piece by piece; a set of such equations.
package com.zentaria.applapi;

public class EquationText {
    private final StringBuilder text = new StringBuilder();

    public EquationText() {
    }

    public EquationText(String text) {
        this.text.append(text);
    }

    public EquationText append(String s) {
        text.append(s);
        return this;
    }

    public EquationText appendDerivative(String f, String x) {
        text.append("\\frac{\\partial " + f + "}{\\partial " + x + "}");
        return this;
    }

    public EquationText appendDot(String a, String b) {
        text.append(a + "\\cdot " + b);
        return this;
    }

    public EquationText appendFraction(String num, String den) {
        text.append("\\frac{" + num + "}{" + den + "}");
        return this;
    }

    public EquationText appendZeroNormalFlux(String flux) {
        text.append("-\\mathbf{n}\\cdot " + flux + " = 0");
        return this;
    }

    public EquationText derivative(String f, String x) {
        text.append("\\frac{\\partial " + f + "}{\\partial " + x + "}");
        return this;
    }

    public EquationText dot(String a, String b) {
        text.append(a + "\\cdot " + b);
        return this;
    }

    public EquationText gradient(String s) {
        text.append("\\nabla " + s);
        return this;
    }

    public EquationText newLine() {
        text.append("\\\\ ");
        return this;
    }

    public EquationText appendNormalFlux(String flux, String value) {
        text.append("-\\mathbf{n}\\cdot " + flux + " = " + value);
        return this;
    }

    public EquationText appendEquation(EquationText other) {
        text.append(other);
        return this;
    }

    public EquationText wrap(EquationText other) {
        text.append(other);
        return this;
    }

    public EquationText highlight() {
        text.insert(0, "\\mathbf{").append("}");
        return this;
    }

    public EquationText appendQuotient(EquationText numerator, EquationText denominator) {
        text.append("\\frac{").append(numerator).append("}{").append(denominator).append("}");
        return this;
    }

    public EquationText divergence(EquationText other) {
        text.append("\\nabla\\cdot ").append(other);
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
