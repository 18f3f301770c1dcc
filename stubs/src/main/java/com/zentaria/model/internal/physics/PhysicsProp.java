// Stand-in for the Zentaria host API: a property (settings node) of a physics interface, holding its values.
package com.zentaria.model.internal.physics;

import com.zentaria.model.internal.ModelEntity;

public class PhysicsProp extends ModelEntity {
    private final Physics applmode;

    public PhysicsProp(String tag, Physics applmode) {
        super(tag);
        this.applmode = applmode;
    }

    public Physics getApplmode() {
        return applmode;
    }
}
