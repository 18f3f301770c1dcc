// Stand-in for the Zentaria host API: the base of a property (a settings node of a physics interface): its name and
// description, and the host's defaults for each step that a property may override.
package com.zentaria.applapi;

import com.zentaria.applapi.events.EventHandler;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsProp;

import java.util.Collections;
import java.util.List;

public class ApplPropImpl extends ApplFeatureImpl {
    public ApplPropImpl(String name, String descr, AppContext context) {
        super(name, descr, context);
    }

    public ApplPropImpl(String name, String descr, IApplMode mode) {
        super(name, descr, mode);
    }

    public ModelHook[] getModelHooks(PhysicsProp prop, AppContext context) {
        return new ModelHook[0];
    }

    public PhysicsHook[] getPhysicsHooks(PhysicsProp prop, AppContext context) {
        return new PhysicsHook[0];
    }

    protected EventHandler[] getEventHandlers(AppContext context, PhysicsProp prop) {
        return new EventHandler[0];
    }

    /** The entity that holds the property's values: the interface's property of this name. */
    @Override
    protected List<ParameterContainer> entities(Physics physics) {
        return Collections.singletonList(physics.prop(getName()));
    }
}
