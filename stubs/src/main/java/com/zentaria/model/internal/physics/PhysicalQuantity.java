// Stand-in for the Zentaria host API: a physical quantity that a plug-in provides: id, variable name, spec, and
// whether materials define it.
package com.zentaria.model.internal.physics;

import com.zentaria.model.param.ParamSpec;

public class PhysicalQuantity {
    private final IPhysicalQuantity id;
    private final String name;
    private final ParamSpec spec;
    private final boolean material;

    public PhysicalQuantity(IPhysicalQuantity id, String name, ParamSpec spec, boolean material) {
        this.id = id;
        this.name = name;
        this.spec = spec;
        this.material = material;
    }

    public IPhysicalQuantity getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ParamSpec getSpec() {
        return spec;
    }

    public boolean isMaterial() {
        return material;
    }
}
