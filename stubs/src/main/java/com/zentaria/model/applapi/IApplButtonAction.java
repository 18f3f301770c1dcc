// Stand-in for the Zentaria host API: the action of a property's button, run when the user presses it.
package com.zentaria.model.applapi;

import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.util.classes.UndoType;

public interface IApplButtonAction {
    String getActionName(ParameterContainer feature, int index);

    void handleButtonPressed(ParameterContainer feature, int index);

    UndoType getUndoType(ParameterContainer feature, int index);
}
