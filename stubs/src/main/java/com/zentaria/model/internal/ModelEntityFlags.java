// Stand-in for the Zentaria host API: flags of a model entity.
package com.zentaria.model.internal;

public enum ModelEntityFlags {
    NODEACTIVATE, NOREMOVE, NORENAME;

    public String getLiteral() {
        return name().toLowerCase();
    }
}
