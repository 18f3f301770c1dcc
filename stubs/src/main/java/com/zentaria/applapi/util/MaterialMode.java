// Stand-in for the Zentaria host API: a feature's link to a material (a MaterialLink).
package com.zentaria.applapi.util;

import com.zentaria.model.applapi.ResourceDataBase;

public class MaterialMode extends MaterialLink {
    public MaterialMode(ResourceDataBase resource) {
        super(resource);
    }
}
