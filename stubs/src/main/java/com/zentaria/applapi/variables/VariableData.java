// Stand-in for the Zentaria host API: the variable names of the model; completes and shortens names by scope.
package com.zentaria.applapi.variables;

import com.zentaria.model.applapi.IVariableData;
import com.zentaria.model.internal.ModelEntity;

public class VariableData implements IVariableData {
    /** Brings the variables of an entity up to date: the stand-in's variables are current at all times. */
    public void updateVariables(ModelEntity entity, boolean[] which) {
    }

    /** The expression with the scope prefixed to it (the stand-in's names are the scope's plain names). */
    public String replaceWithCompleteNames(String expression, String scope) {
        return scope == null || scope.isEmpty() ? expression : scope + "." + expression;
    }

    /** The name without a leading "root." scope. */
    public String checkRemoveRoot(String name) {
        return name.startsWith("root.") ? name.substring("root.".length()) : name;
    }
}
