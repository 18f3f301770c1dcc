// Stand-in for the Zentaria host API: the LaTeX text of an equation, built piece by piece.
package com.zentaria.applapi;

import com.zentaria.model.internal.physics.PhysicalQuantityID;

public class EquationBuilder {
    private final StringBuilder text = new StringBuilder();

    public EquationBuilder() {
    }

    /** The symbol of the interface's variable of the quantity, bold where it is a vector. */
    public static String quantitySymbol(AppContext context, PhysicalQuantityID quantity, boolean vector) {
        String name = PhysicalQuantityNames.getFieldName(context, quantity);
        return vector ? "\\mathbf{" + name + "}" : name;
    }

    public static String quantitySymbol(AppContext context, PhysicalQuantityID quantity, boolean vector,
                                        String[] components) {
        return quantitySymbol(context, quantity, vector);
    }

    public static String getQuantityName(AppContext context, PhysicalQuantityID quantity, boolean vector) {
        return quantitySymbol(context, quantity, vector);
    }

    public static String getQuantityName(AppContext context, PhysicalQuantityID quantity, boolean vector,
                                         String[] components) {
        return quantitySymbol(context, quantity, vector);
    }

    public EquationBuilder append(String s) {
        text.append(s);
        return this;
    }

    public EquationBuilder appendDerivative(String f, String x) {
        text.append("\\frac{\\partial " + f + "}{\\partial " + x + "}");
        return this;
    }

    public EquationBuilder appendHighlighted(String s) {
        text.append("\\mathbf{" + s + "}");
        return this;
    }

    public EquationBuilder appendParenthesized(String s) {
        text.append("\\left(" + s + "\\right)");
        return this;
    }

    public EquationBuilder appendTerm(String s) {
        text.append(s);
        return this;
    }

    public EquationBuilder ddt(String f, String x) {
        text.append("\\frac{\\partial " + f + "}{\\partial " + x + "}");
        return this;
    }

    public EquationBuilder derivative(String f, String x) {
        text.append("\\frac{\\partial " + f + "}{\\partial " + x + "}");
        return this;
    }

    public EquationBuilder fraction(String num, String den) {
        text.append("\\frac{" + num + "}{" + den + "}");
        return this;
    }

    public EquationBuilder grouped(String s) {
        text.append("\\left(" + s + "\\right)");
        return this;
    }

    public EquationBuilder lineBreak() {
        text.append("\\\\ ");
        return this;
    }

    public EquationBuilder newLine() {
        text.append("\\\\ ");
        return this;
    }

    public EquationBuilder align() {
        text.append("\\begin{aligned}");
        return this;
    }

    public EquationBuilder endAlign() {
        text.append("\\end{aligned}");
        return this;
    }

    public EquationBuilder appendDivergence(String s) {
        text.append("\\nabla\\cdot " + s);
        return this;
    }

    public EquationBuilder appendFraction(String num, String den) {
        text.append("\\frac{" + num + "}{" + den + "}");
        return this;
    }

    public EquationBuilder endLine() {
        text.append("\\\\ ");
        return this;
    }

    public EquationBuilder superscript(String s) {
        text.append("^{" + s + "}");
        return this;
    }

    public EquationBuilder append(EquationBuilder other) {
        text.append(other);
        return this;
    }

    public EquationBuilder append(Equation other) {
        text.append(other);
        return this;
    }

    public EquationBuilder appendEquation(EquationBuilder other) {
        text.append(other);
        return this;
    }

    public EquationBuilder highlight() {
        text.insert(0, "\\mathbf{").append("}");
        return this;
    }

    public EquationBuilder markAligned() {
        text.insert(0, "\\begin{aligned}").append("\\end{aligned}");
        return this;
    }

    /** The text as it stands (the equation is complete). */
    public EquationBuilder finish() {
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }

    /** Closes the text (nothing to add in the stand-in). */
    public EquationBuilder end() {
        return this;
    }

    public EquationBuilder append(Expression other) {
        text.append(other);
        return this;
    }

    public EquationBuilder appendBuilder(EquationBuilder other) {
        text.append(other);
        return this;
    }

    /** Groups the text so far in braces. */
    public EquationBuilder group() {
        text.insert(0, "{").append("}");
        return this;
    }
}
