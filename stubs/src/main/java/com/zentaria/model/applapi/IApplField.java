// Stand-in for the Zentaria host API: a field of a physics interface as a discretization sees it.
package com.zentaria.model.applapi;

public interface IApplField {
    String getApplFieldID();

    String getFieldDescr();

    /** Whether the field has a variable number of components (one per species ...): not in the stand-in. */
    default boolean isVarDim() {
        return false;
    }

    /** The default name of a component, one that none of the taken names has. */
    default String makeDefaultFieldName(java.util.Set<String> taken) {
        return getApplFieldID();
    }

    /** The allowed numbers of components. */
    default int[] getAllowedDim() {
        return new int[]{1};
    }
}
