// Stand-in for the Zentaria host API: how a field is discretized; the level chosen in a property and the shape order of a level.
package com.zentaria.model.applapi;

import com.zentaria.model.internal.ParameterContainer;

public interface IDiscretizationInfo {
    String getLevel(ParameterContainer container);

    int getShapeOrder(String level);
}
