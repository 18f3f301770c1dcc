/*
 * Abstract base for boundary contributions that act as both model and physics hooks. Each subclass
 * must supply its own variable and equation definitions for a physics feature. The finish step
 * does nothing here, and getFeatureSelection hands back the feature's own selection.
 */
package com.zentaria.transport.physics;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.util.exceptions.FlException;

/** Base of the boundary heat contributions: variables and weak terms on the boundary feature's selection. */
public abstract class BoundaryContribution implements ModelHook, PhysicsHook {

    @Override
    public abstract void defineVariables(Appl2Model api, AppContext context, PhysicsFeature feature) throws FlException;

    @Override
    public abstract void defineEquations(Appl2Model api, AppContext context, PhysicsFeature feature) throws FlException;

    @Override
    public void finish(Appl2Model api, AppContext context, PhysicsFeature feature) throws FlException {

    }

    /**
     * Returns the feature's selection without consulting the context, so the contribution covers
     * exactly the boundaries the feature is assigned to; a subclass can override it to restrict
     * them.
     */
    protected Selection getFeatureSelection(AppContext context, PhysicsFeature feature) {

        return feature.selection();
    }
}
