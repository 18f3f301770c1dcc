// Stand-in for the Zentaria host API: helpers that split an expression into its components and build it back.
package com.zentaria.applapi.util;

import com.zentaria.applapi.variables.Expression;

public class ExpressionUtil {
    private ExpressionUtil() {
    }

    public static Expression[] components(Expression expression) {
        return ExprUtil.components(expression);
    }

    public static Expression identity(int n, SpaceDim[] sdims) {
        return ExprUtil.identity(n, sdims);
    }

    /** The vector of the given components in a space dimension. */
    public static Expression fromComponents(SpaceDim sdim, Expression[] components) {
        String[] entries = new String[components.length];
        for (int i = 0; i < components.length; i++) {
            entries[i] = String.valueOf(components[i]);
        }
        return new Expression(sdim, null, entries);
    }
}
