// Stand-in for the Zentaria host API: a model variable of a name and size in a scope; an Expression of its name.
package com.zentaria.applapi.variables;

import com.zentaria.applapi.util.SpaceDim;

public class ModelVariable extends VectorVariable {
    public ModelVariable(SpaceDim sdim, Object scope, String name, int[] size) {
        super(sdim, scope, name, size);
    }
}
