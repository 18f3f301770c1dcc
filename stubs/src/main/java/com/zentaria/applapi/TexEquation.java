// Stand-in for the Zentaria host API: a LaTeX equation built piece by piece (begin, terms, fractions, finish).
package com.zentaria.applapi;

import com.zentaria.model.internal.physics.PhysicalQuantityID;

public class TexEquation {
    private final StringBuilder text = new StringBuilder();

    /** The symbol of the quantity's dependent variable, bold for a vector. */
    public static String symbolFor(AppContext context, PhysicalQuantityID quantity, boolean vector, String[] discretization) {
        return LatexEquation.dependentVariableSymbol(context, quantity, vector);
    }

    public TexEquation begin() {
        return this;
    }

    public TexEquation add(String s) {
        text.append(s);
        return this;
    }

    public TexEquation addFraction(String num, String den) {
        text.append("\\frac{").append(num).append("}{").append(den).append("}");
        return this;
    }

    public TexEquation addSubscript(String base, String sub) {
        text.append(base).append("_{").append(sub).append("}");
        return this;
    }

    public TexEquation addTerm(String term) {
        text.append(" ").append(term);
        return this;
    }

    public TexEquation newLine() {
        text.append(" \\\\ ");
        return this;
    }

    public TexEquation finish() {
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }

    public TexEquation add(Object part) {
        text.append(part);
                return this;
    }
}
