// Stand-in for the Zentaria host API: the LaTeX text of an equation, built piece by piece.
package com.zentaria.applapi;

public class Expression {
    private final StringBuilder text = new StringBuilder();

    public Expression() {
    }

    public Expression(String text) {
        this.text.append(text);
    }

    public Expression append(String s) {
        text.append(s);
        return this;
    }

    public Expression derivative(String f, String x) {
        text.append("\\frac{\\partial " + f + "}{\\partial " + x + "}");
        return this;
    }

    public Expression divergence(String s) {
        text.append("\\nabla\\cdot " + s);
        return this;
    }

    public Expression dotGradient(String a, String b, boolean vector) {
        text.append(a + "\\cdot\\nabla " + b);
        return this;
    }

    public Expression newLine() {
        text.append("\\\\ ");
        return this;
    }

    public Expression appendExpression(Expression other) {
        text.append(other);
        return this;
    }

    public Expression highlight() {
        text.insert(0, "\\mathbf{").append("}");
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }

    /** Appends a term (another piece of text). */
    public Expression appendTerm(Expression term) {
        return appendExpression(term);
    }
}
