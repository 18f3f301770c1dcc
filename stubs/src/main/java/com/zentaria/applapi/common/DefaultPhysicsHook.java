// Stand-in for the Zentaria host API: the host's own physics hook of an interface (its standard variables), which the
// stand-in does not model: it defines nothing.
package com.zentaria.applapi.common;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.model.internal.physics.PhysicsFeature;

public class DefaultPhysicsHook implements PhysicsHook {
    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
    }
}
