// Stand-in for the Zentaria host API: how much of the model an action can undo.
package com.zentaria.util.classes;

public enum UndoType {
    FULL
}
