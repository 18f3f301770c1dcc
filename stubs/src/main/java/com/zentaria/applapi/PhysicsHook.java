// Stand-in for the Zentaria host API: defines a feature's variables in the model.
package com.zentaria.applapi;

import com.zentaria.model.internal.physics.PhysicsFeature;

public interface PhysicsHook {
    void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature);
}
