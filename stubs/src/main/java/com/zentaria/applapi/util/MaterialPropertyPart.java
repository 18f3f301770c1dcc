// Stand-in for the Zentaria host API: a material property of a feature and the material it is taken from (a
// PropertyDefinition).
package com.zentaria.applapi.util;

import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableDataBase;

public class MaterialPropertyPart extends PropertyDefinition {
    public MaterialPropertyPart(VariableDataBase var) {
        super(var, new ResourceDataBase[0]);
    }
}
