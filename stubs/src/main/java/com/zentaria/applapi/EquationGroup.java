// Stand-in for the Zentaria host API: a group of equations, itself built as LaTeX text piece by piece.
package com.zentaria.applapi;

import com.zentaria.model.internal.physics.PhysicalQuantityID;
import java.util.ArrayList;
import java.util.List;

public class EquationGroup {
    private final StringBuilder text = new StringBuilder();
    /** The equations added, each as its text. */
    private final List<String> equations = new ArrayList<>();

    public EquationGroup() {
    }

    public EquationGroup(String text) {
        this.text.append(text);
    }

    /** The symbol of the interface's variable of the quantity, bold where it is a vector. */
    public static String quantitySymbol(AppContext context, PhysicalQuantityID quantity, boolean vector) {
        String name = PhysicalQuantityNames.getFieldName(context, quantity);
        return vector ? "\\mathbf{" + name + "}" : name;
    }

    public EquationGroup append(String s) {
        text.append(s);
        return this;
    }

    public EquationGroup appendBarred(String s) {
        text.append("\\bar{" + s + "}");
        return this;
    }

    public EquationGroup appendGradientProduct(String a, String b, boolean vector) {
        text.append(a + "\\cdot\\nabla " + b);
        return this;
    }

    public EquationGroup appendHighlighted(String s, boolean on) {
        text.append(on ? "\\mathbf{" + s + "}" : s);
        return this;
    }

    public EquationGroup divergence(String s) {
        text.append("\\nabla\\cdot " + s);
        return this;
    }

    public EquationGroup dotProduct(String a, String b) {
        text.append(a + "\\cdot " + b);
        return this;
    }

    public EquationGroup fraction(String num, String den) {
        text.append("\\frac{" + num + "}{" + den + "}");
        return this;
    }

    public EquationGroup gradient(String s) {
        text.append("\\nabla " + s);
        return this;
    }

    public EquationGroup normalComponent(String flux, String value) {
        text.append("-\\mathbf{n}\\cdot " + flux + " = " + value);
        return this;
    }

    public EquationGroup partialDerivative(String f, String x) {
        text.append("\\frac{\\partial " + f + "}{\\partial " + x + "}");
        return this;
    }

    public EquationGroup append(EquationGroup other) {
        text.append(other);
        return this;
    }

    public EquationGroup appendHighlighted(EquationGroup other, boolean on) {
        return appendHighlighted(other.toString(), on);
    }

    public EquationGroup highlight(boolean on) {
        if (on) {
            text.insert(0, "\\mathbf{").append("}");
        }
        return this;
    }

    /** The text as it stands (shown as other equations). */
    public EquationGroup markEquation() {
        return this;
    }

    /** Adds equations (or arrays of them), each as its text. */
    public void add(Object... added) {
        for (Object equation : added) {
            if (equation instanceof Object[]) {
                add((Object[]) equation);
            } else if (equation instanceof EquationGroup) {
                equations.addAll(((EquationGroup) equation).getEquations());
            } else {
                equations.add(String.valueOf(equation));
            }
        }
    }

    public void addEquations(Object... added) {
        add(added);
    }

    /** The equations added, in order. */
    public List<String> getEquations() {
        return equations;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
