// Stand-in for the Zentaria host API: a feature's link to the material of a phase (a MaterialLink).
package com.zentaria.applapi.util;

import com.zentaria.model.applapi.ResourceDataBase;

public class PhaseResource extends MaterialLink {
    public PhaseResource(ResourceDataBase resource) {
        super(resource);
    }
}
