// Stand-in for the Zentaria host API: the native expression helpers (the stand-in does no algebra: as
// ExpressionSimplifier).
package com.zentaria.nativeutil;

public class ExprUtil {
    private ExprUtil() {
    }

    public static String simplify(String expression) {
        return ExpressionSimplifier.simplify(expression);
    }
}
