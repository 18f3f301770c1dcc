// Stand-in for the Zentaria host API: a feature's link to a material (a MaterialLink).
package com.zentaria.applapi.util;

import com.zentaria.model.applapi.ResourceDataBase;

public class MaterialHook extends MaterialLink {
    public MaterialHook(ResourceDataBase resource) {
        super(resource);
    }
}
