// Stand-in for the Zentaria host API: a vector variable of a name and size in a scope; an Expression of its name.
package com.zentaria.applapi.variables;

import com.zentaria.applapi.util.SpaceDim;

public class VectorVariable extends Expression {
    public VectorVariable(SpaceDim sdim, Object scope, String name, int[] size) {
        super(sdim, scope, name, size);
    }

    /** A vector variable of the given expression. */
    public VectorVariable(Expression vector) {
        super(vector);
    }
}
