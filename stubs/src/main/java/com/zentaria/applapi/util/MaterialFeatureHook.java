// Stand-in for the Zentaria host API: a feature's link to a material (a MaterialLink).
package com.zentaria.applapi.util;

import com.zentaria.model.applapi.ResourceDataBase;

public class MaterialFeatureHook extends MaterialLink {
    public MaterialFeatureHook(ResourceDataBase resource) {
        super(resource);
    }
}
