// Stand-in for the Zentaria host API: gives the symbol shown for entry i of an array parameter.
package com.zentaria.model.applapi;

import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.param.ApplSymbol;

public interface IApplSymbolProvider {
    ApplSymbol getSymbol(ParameterContainer container, int index);
}
