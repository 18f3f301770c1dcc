// Stand-in for the Zentaria host API: brings an expression to its normal form (the stand-in does no algebra: as
// ExpressionSimplifier).
package com.zentaria.nativeutil;

public class ExpressionNormalizer {
    private ExpressionNormalizer() {
    }

    public static String normalize(String expression) {
        return ExpressionSimplifier.simplify(expression);
    }
}
