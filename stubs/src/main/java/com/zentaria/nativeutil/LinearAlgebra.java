// Stand-in for the Zentaria host API: tidies expressions of linear algebra (the stand-in does no algebra: as
// ExpressionSimplifier).
package com.zentaria.nativeutil;

public class LinearAlgebra {
    private LinearAlgebra() {
    }

    public static String simplify(String expression) {
        return ExpressionSimplifier.simplify(expression);
    }

    public static String[] simplifyAll(String[] expressions) {
        String[] result = new String[expressions.length];
        for (int i = 0; i < expressions.length; i++) {
            result[i] = simplify(expressions[i]);
        }
        return result;
    }
}
