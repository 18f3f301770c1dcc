// Stand-in for the Zentaria host API: the LaTeX text of an equation, built piece by piece.
package com.zentaria.applapi;

public class EquationExpression {
    private final StringBuilder text = new StringBuilder();

    public EquationExpression() {
    }

    public EquationExpression append(String s) {
        text.append(s);
        return this;
    }

    public EquationExpression appendDerivative(String f, String x) {
        text.append("\\frac{\\partial " + f + "}{\\partial " + x + "}");
        return this;
    }

    public EquationExpression appendHighlighted(String s) {
        text.append("\\mathbf{" + s + "}");
        return this;
    }

    public EquationExpression beginGroup() {
        text.append("\\left(");
        return this;
    }

    public EquationExpression endGroup() {
        text.append("\\right)");
        return this;
    }

    public EquationExpression newLine() {
        text.append("\\\\ ");
        return this;
    }

    public EquationExpression appendDotGradient(String a, String b, boolean vector) {
        text.append(a + "\\cdot\\nabla " + b);
        return this;
    }

    public EquationExpression appendFraction(String num, String den) {
        text.append("\\frac{" + num + "}{" + den + "}");
        return this;
    }

    public EquationExpression appendExpression(EquationExpression other) {
        text.append(other);
        return this;
    }

    public EquationExpression emphasize() {
        text.insert(0, "\\mathbf{").append("}");
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
