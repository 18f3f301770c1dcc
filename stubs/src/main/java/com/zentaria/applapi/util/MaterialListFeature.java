// Stand-in for the Zentaria host API: a feature's link to a list of materials (a MaterialLink).
package com.zentaria.applapi.util;

import com.zentaria.model.applapi.ResourceDataBase;

public class MaterialListFeature extends MaterialLink {
    public MaterialListFeature(ResourceDataBase resource) {
        super(resource);
    }
}
