// Stand-in for the Zentaria host API: the LaTeX text of an equation, built piece by piece.
package com.zentaria.applapi;

import com.zentaria.model.internal.physics.PhysicalQuantityID;

public class Equation {
    private final StringBuilder text = new StringBuilder();

    public Equation() {
    }

    public Equation(String text) {
        this.text.append(text);
    }

    /** The symbol of the interface's variable of the quantity, bold where it is a vector. */
    public static String quantitySymbol(AppContext context, PhysicalQuantityID quantity, boolean vector) {
        String name = PhysicalQuantityNames.getFieldName(context, quantity);
        return vector ? "\\mathbf{" + name + "}" : name;
    }

    public static String dependentVariable(AppContext context, PhysicalQuantityID quantity, boolean vector) {
        return quantitySymbol(context, quantity, vector);
    }

    public static String variableName(AppContext context, PhysicalQuantityID quantity, boolean vector) {
        return quantitySymbol(context, quantity, vector);
    }

    public static String variableName(AppContext context, PhysicalQuantityID quantity, boolean vector,
                                      String[] components) {
        return quantitySymbol(context, quantity, vector);
    }

    public static String quantitySymbolWithArgs(AppContext context, PhysicalQuantityID quantity, boolean vector,
                                                String[] components) {
        return quantitySymbol(context, quantity, vector);
    }

    public static String dependentVariableWithComponents(AppContext context, PhysicalQuantityID quantity,
                                                         boolean vector, String[] components) {
        return quantitySymbol(context, quantity, vector);
    }

    public Equation append(String s) {
        text.append(s);
        return this;
    }

    public Equation text(String s) {
        text.append(s);
        return this;
    }

    public Equation appendFraction(String num, String den) {
        text.append("\\frac{" + num + "}{" + den + "}");
        return this;
    }

    public Equation fraction(String num, String den) {
        text.append("\\frac{" + num + "}{" + den + "}");
        return this;
    }

    public Equation appendDerivative(String f, String x) {
        text.append("\\frac{\\partial " + f + "}{\\partial " + x + "}");
        return this;
    }

    public Equation partialDerivative(String f, String x) {
        text.append("\\frac{\\partial " + f + "}{\\partial " + x + "}");
        return this;
    }

    public Equation appendDivergence(String s) {
        text.append("\\nabla\\cdot " + s);
        return this;
    }

    public Equation appendGradient(String s) {
        text.append("\\nabla " + s);
        return this;
    }

    public Equation gradient(String s) {
        text.append("\\nabla " + s);
        return this;
    }

    public Equation nabla(String s, String sub) {
        text.append("\\nabla_{" + sub + "} " + s);
        return this;
    }

    public Equation appendHighlighted(String s) {
        text.append("\\mathbf{" + s + "}");
        return this;
    }

    public Equation highlight(String s) {
        text.append("\\mathbf{" + s + "}");
        return this;
    }

    public Equation appendInput(String s) {
        text.append(s);
        return this;
    }

    public Equation newLine() {
        text.append("\\\\ ");
        return this;
    }

    public Equation beginGroup() {
        text.append("\\left(");
        return this;
    }

    public Equation endGroup() {
        text.append("\\right)");
        return this;
    }

    public Equation indent() {
        text.append("\\quad ");
        return this;
    }

    public Equation dotGradient(String a, String b, boolean vector) {
        text.append(a + "\\cdot\\nabla " + b);
        return this;
    }

    public Equation dotGradient(String s) {
        text.append("\\cdot\\nabla " + s);
        return this;
    }

    public Equation dot(String a, String b) {
        text.append(a + "\\cdot " + b);
        return this;
    }

    public Equation appendConvection(String u, String c, boolean vector) {
        text.append(u + "\\cdot\\nabla " + c);
        return this;
    }

    public Equation appendPartialDerivative(String f, String x) {
        text.append("\\frac{\\partial " + f + "}{\\partial " + x + "}");
        return this;
    }

    public Equation rightHandSide(String s) {
        text.append(s);
        return this;
    }

    public Equation sqrt(String s) {
        text.append("\\sqrt{" + s + "}");
        return this;
    }

    public Equation superscript(String s) {
        text.append("^{" + s + "}");
        return this;
    }

    public Equation append(Equation other) {
        text.append(other);
        return this;
    }

    public Equation appendEquation(Equation other) {
        text.append(other);
        return this;
    }

    public Equation appendHighlighted(Equation other) {
        text.append(other);
        return this;
    }

    public Equation add(Object other) {
        text.append(other);
        return this;
    }

    public Equation dimmed() {
        text.insert(0, "\\color{gray}{").append("}");
        return this;
    }

    public Equation emphasized() {
        text.insert(0, "\\mathbf{").append("}");
        return this;
    }

    public Equation fraction(Equation numerator, Equation denominator) {
        return fraction(numerator.toString(), denominator.toString());
    }

    /** The text as it stands (an equation starts here). */
    public Equation beginEquation() {
        return this;
    }

    /** The text as it stands (the equation ends here). */
    public Equation endEquation() {
        return this;
    }

    /** The text as it stands (shown as other equations). */
    public Equation markConstraint() {
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
