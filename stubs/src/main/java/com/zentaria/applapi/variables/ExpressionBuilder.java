// Stand-in for the Zentaria host API: the text of an expression, built piece by piece.
package com.zentaria.applapi.variables;

public class ExpressionBuilder {
    private final StringBuilder text = new StringBuilder();

    public ExpressionBuilder() {
    }

    public ExpressionBuilder append(String s) {
        text.append(s);
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
