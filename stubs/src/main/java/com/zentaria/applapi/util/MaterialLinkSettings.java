// Stand-in for the Zentaria host API: a feature's link to a material (a MaterialLink).
package com.zentaria.applapi.util;

import com.zentaria.applapi.SettingsDefinition;
import com.zentaria.model.applapi.ResourceDataBase;

public class MaterialLinkSettings extends MaterialLink implements SettingsDefinition {
    public MaterialLinkSettings(ResourceDataBase resource) {
        super(resource);
    }
}
