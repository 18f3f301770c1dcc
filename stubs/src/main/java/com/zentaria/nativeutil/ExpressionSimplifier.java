// Stand-in for the Zentaria host API: tidies the text of an expression (the stand-in only drops white space and
// factors of one, it does no algebra).
package com.zentaria.nativeutil;

public class ExpressionSimplifier {
    private ExpressionSimplifier() {
    }

    public static String simplify(String expression) {
        String text = expression.replaceAll("\\s+", "");
        text = text.replaceAll("^1\\*", "").replaceAll("\\*1$", "");
        return text;
    }
}
