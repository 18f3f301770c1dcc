// Stand-in for the Zentaria host API: see VectorVariable (a vector variable read in a model scope, its other name).
package com.zentaria.applapi.variables;

import com.zentaria.applapi.util.SpaceDim;

public class VectorExpression extends VectorVariable {
    public VectorExpression(SpaceDim sdim, Object scope, String name, int[] size) {
        super(sdim, scope, name, size);
    }
}
