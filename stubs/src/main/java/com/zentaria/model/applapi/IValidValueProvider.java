// Stand-in for the Zentaria host API: gives the allowed values of a property, and their descriptions, for an entity.
package com.zentaria.model.applapi;

import com.zentaria.model.internal.ParameterContainer;

public interface IValidValueProvider extends Cloneable {
    String[] getValidValues(ParameterContainer container);

    String[] getValidValueDescrs(ParameterContainer container);

    IValidValueProvider clone();
}
