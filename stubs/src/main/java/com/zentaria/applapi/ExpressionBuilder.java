// Stand-in for the Zentaria host API: the LaTeX text of an equation, built piece by piece.
package com.zentaria.applapi;

import com.zentaria.model.internal.physics.PhysicalQuantityID;

public class ExpressionBuilder {
    private final StringBuilder text = new StringBuilder();

    public ExpressionBuilder() {
    }

    /** The symbol of the interface's variable of the quantity, bold where it is a vector. */
    public static String quantitySymbol(AppContext context, PhysicalQuantityID quantity, boolean vector) {
        String name = PhysicalQuantityNames.getFieldName(context, quantity);
        return vector ? "\\mathbf{" + name + "}" : name;
    }

    public static String quantityVariable(AppContext context, PhysicalQuantityID quantity, boolean vector,
                                          String[] components) {
        return quantitySymbol(context, quantity, vector);
    }

    public ExpressionBuilder append(String s) {
        text.append(s);
        return this;
    }

    public ExpressionBuilder beginHighlight() {
        text.append("\\mathbf{");
        return this;
    }

    public ExpressionBuilder endHighlight() {
        text.append("}");
        return this;
    }

    public ExpressionBuilder continuation() {
        text.append("\\quad ");
        return this;
    }

    public ExpressionBuilder divergence(String s) {
        text.append("\\nabla\\cdot " + s);
        return this;
    }

    public ExpressionBuilder frac(String num, String den) {
        text.append("\\frac{" + num + "}{" + den + "}");
        return this;
    }

    public ExpressionBuilder highlight(String s) {
        text.append("\\mathbf{" + s + "}");
        return this;
    }

    public ExpressionBuilder newLine() {
        text.append("\\\\ ");
        return this;
    }

    public ExpressionBuilder partialDerivative(String f, String x) {
        text.append("\\frac{\\partial " + f + "}{\\partial " + x + "}");
        return this;
    }

    public ExpressionBuilder dotProduct(String a, String b) {
        text.append(a + "\\cdot " + b);
        return this;
    }

    public ExpressionBuilder appendExpression(ExpressionBuilder other) {
        text.append(other);
        return this;
    }

    public ExpressionBuilder framed() {
        text.insert(0, "\\boxed{").append("}");
        return this;
    }

    /** The text built. */
    public String build() {
        return text.toString();
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
