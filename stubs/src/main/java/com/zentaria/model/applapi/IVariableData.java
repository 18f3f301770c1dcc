// Stand-in for the Zentaria host API: variable data that a quantity provider may give a model.
package com.zentaria.model.applapi;

public interface IVariableData {
    /** The expression with the scope's prefix put on its names. */
    String replaceWithCompleteNames(String expression, String scope);

    /** The name without the model's root scope in front. */
    String checkRemoveRoot(String name);
}
