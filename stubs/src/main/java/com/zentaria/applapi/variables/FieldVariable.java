// Stand-in for the Zentaria host API: a field variable of a name and size in a scope; an Expression of its name.
package com.zentaria.applapi.variables;

import com.zentaria.applapi.util.SpaceDim;

public class FieldVariable extends VectorVariable {
    public FieldVariable(SpaceDim sdim, Object scope, String name, int[] size) {
        super(sdim, scope, name, size);
    }
}
