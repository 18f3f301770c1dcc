// Stand-in for the Zentaria host API: an expression handed on as it is (its text is the wrapped one's).
package com.zentaria.applapi.variables;

public class WrappedExpression extends Expression {
    public WrappedExpression(Expression wrapped) {
        super(wrapped);
    }
}
