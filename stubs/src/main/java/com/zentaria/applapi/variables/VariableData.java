// Stand-in for the Zentaria host API: the variable names of the model; completes and shortens names by scope.
package com.zentaria.applapi.variables;

import com.zentaria.model.applapi.IVariableData;
import com.zentaria.model.internal.ModelEntity;

public class VariableData implements IVariableData {
    /** Brings the variables of an entity up to date: the stand-in's variables are current at all times. */
    public void updateVariables(ModelEntity entity, boolean[] which) {
    }

    /**
     * The expression with the scope prefixed to it (the stand-in's names are the scope's plain names); an empty one
     * has no names to complete.
     */
    public String replaceWithCompleteNames(String expression, String scope) {
        return scope == null || scope.isEmpty() || expression.trim().isEmpty() ? expression : scope + "." + expression;
    }

    /** Resolves the quantity inputs of features to the expressions of the interfaces that give the quantities. */
    public InputResolver getInputResolver() {
        return new InputResolver();
    }

    public static class InputResolver {
        /** The expression for the input of the container; null: the stand-in's model has no interface to give it. */
        public String resolve(com.zentaria.applapi.util.QuantityInput input,
                com.zentaria.model.internal.ParameterContainer container, Object scope) {
            return null;
        }
    }

    /** The name without a leading "root." scope. */
    public String checkRemoveRoot(String name) {
        return name.startsWith("root.") ? name.substring("root.".length()) : name;
    }
}
