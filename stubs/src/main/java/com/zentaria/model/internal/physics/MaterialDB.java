// Stand-in for the Zentaria host API: the material table; MatRes names the material property groups.
package com.zentaria.model.internal.physics;

public class MaterialDB {
    public enum MatRes {
        def
    }
}
