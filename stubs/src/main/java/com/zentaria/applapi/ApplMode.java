// Stand-in for the Zentaria host API: a physics interface as its features see it (the context implements it).
package com.zentaria.applapi;

import com.zentaria.model.internal.Model;
import com.zentaria.model.internal.physics.PhysicsProp;

public interface ApplMode {
    PhysicsProp getModelApplProp(String name);

    Model getModel();

    boolean isAxisymmetric();

    int getSDimMax();

    Object getProp(String name);

    boolean hasProp(String name);

    ApplModeID getApplModeID();
}
