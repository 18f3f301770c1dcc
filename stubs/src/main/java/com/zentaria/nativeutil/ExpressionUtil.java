// Stand-in for the Zentaria host API: expression helpers (the stand-in does no algebra: as ExpressionSimplifier).
package com.zentaria.nativeutil;

public class ExpressionUtil {
    private ExpressionUtil() {
    }

    public static String simplify(String expression) {
        return ExpressionSimplifier.simplify(expression);
    }
}
