// Stand-in for the Zentaria host API: one entry of an indexed property: its key, default value and the material list
// it is taken from.
package com.zentaria.applapi.util;

import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.applapi.ResourceDataBase;

public class ParameterSpec {
    private final ParameterKey key;
    private final String[][] defaultValue;
    private ResourceDataBase materialList;

    public ParameterSpec(ParameterKey key, String[][] defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public ParameterKey getKey() {
        return key;
    }

    /** The value is taken from the material list given. */
    public void bindMaterialList(ResourceDataBase list) {
        this.materialList = list;
    }

    /** Declares the entry's property, its default and where it is taken from. */
    public void declare(PropertyBuilder builder) {
        builder.declare(key.name(), key.var().spec());
        if (defaultValue.length > 0 && defaultValue[0].length > 0) {
            builder.setDefault(key.name(), defaultValue[0][0]);
        }
        if (materialList != null) {
            builder.addDependencyText(key.name(), "from material list " + materialList.name());
            // the entry's source (the material list or a value of the user's), a property of its own: name + d
            builder.declareParam(key.name() + com.zentaria.applapi.variables.VariableDB.ApiRes.d.name(),
                    "Source of " + key.name());
        }
    }
}
