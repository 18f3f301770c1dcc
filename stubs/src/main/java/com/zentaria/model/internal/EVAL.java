// Stand-in for the Zentaria host API: how a term is evaluated: as variables or in the weak form.
package com.zentaria.model.internal;

public enum EVAL {
    VARIABLES, WEAK
}
