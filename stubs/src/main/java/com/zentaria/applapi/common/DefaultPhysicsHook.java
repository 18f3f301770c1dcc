// Stand-in for the Zentaria host API: the host's own physics hook of an interface, which defines each active property
// that the interface declares as a variable (PropertyBuilder.addVariable) from its value, where no hook defined it.
package com.zentaria.applapi.common;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.PhysicsFeature;

public class DefaultPhysicsHook implements PhysicsHook {
    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
        for (String name : feature.getVariableNames()) {
            if (feature.isActive(name) && model.getEntries().stream().noneMatch(entry -> entry.name.equals(name))) {
                model.record("variable", name, new Expression(feature.getString(name)), feature.selection());
            }
        }
    }
}
