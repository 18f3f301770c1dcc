// Stand-in for the Zentaria host API: the unit converter between a model and an interface's model (the converter of
// model.internal, which knows only the unit it is asked about).
package com.zentaria.model.applapi;

import com.zentaria.model.internal.Model;

public class UnitConverter extends com.zentaria.model.internal.UnitConverter {
    public UnitConverter(Model model, Model applModel) {
    }
}
