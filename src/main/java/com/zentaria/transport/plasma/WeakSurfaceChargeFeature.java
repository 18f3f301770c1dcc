/*
 * Adds a physics property that switches on the weak surface charge option through a single boolean
 * parameter. It contributes no model or physics hooks and defines no variables. Its work happens
 * through its event handler, a WeakSurfaceChargeModel built on the context's model application
 * mode. The class is its own feature hook, and every builder callback except defineParameters is
 * empty.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PhysicsPropFeature;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.applapi.events.ModelEventHandler;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.transport.plasma.handlers.WeakSurfaceChargeModel;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.util.exceptions.FlException;

public class WeakSurfaceChargeFeature extends PhysicsPropFeature implements FeatureHook, PhysicsHook {

    public WeakSurfaceChargeFeature(AppContext appcontext) throws FlException {
	// The property name and description come from the same resource as the boolean spec in
	// defineParameters.
	super(PlasmaDB.Res.ActWeakSurfaceCharge.name(),
	      PlasmaDB.Res.ActWeakSurfaceCharge.descr(), appcontext);
    }

    @Override
    public ModelHook[] getModelHooks(PhysicsProp prop, AppContext appcontext) {
	return new ModelHook[] {};
    }

    @Override
    public PhysicsHook[] getPhysicsHooks(PhysicsProp prop, AppContext appcontext) {
	return new PhysicsHook[] {};
    }

    @Override
    protected FeatureHook[] getFeatureHooks() {
	return new FeatureHook[] { this };
    }

    @Override
    protected EventHandler[] getEventHandlers(AppContext appcontext, PhysicsProp prop) {
	// A new handler is created on each call, bound to the current model application mode.
	return new ModelEventHandler[] { new WeakSurfaceChargeModel(appcontext.getModelApplMode()) };
    }

    @Override
    public void defineDependencies(PropertyBuilder propbuilder, AppContext appcontext) {
    }

    @Override
    public void setDefaults(PropertyBuilder propbuilder, AppContext appcontext) {
    }

    @Override
    public void defineGroups(PropertyBuilder propbuilder, AppContext appcontext) {
    }

    @Override
    public void defineParameters(PropertyBuilder propbuilder, AppContext appcontext) {
	// The boolean spec takes the same name and description as the property itself.
	propbuilder.addSpec(PlasmaDB.Res.ActWeakSurfaceCharge.name(), new BooleanSpec(PlasmaDB.Res.ActWeakSurfaceCharge.descr()));
    }


    @Override
    public void defineOptions(PropertyBuilder propbuilder, AppContext appcontext) {

    }

    @Override
    public void defineVariables(Appl2Model appl2model, AppContext appcontext, PhysicsFeature feature) {
    }
}
