// Stand-in for the Zentaria host API: a feature's link to a list of materials (a MaterialLink).
package com.zentaria.applapi.util;

import com.zentaria.model.applapi.ResourceDataBase;

public class ResourceListBuilder extends MaterialLink {
    public ResourceListBuilder(ResourceDataBase resource) {
        super(resource);
    }
}
