package com.zentaria.transport.flow.domain;

import com.zentaria.applapi.AppContext;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.flow.boundary.FluidFlowModel;

/**
 * The Navier-Stokes equations on the free (non-porous) part of a free and porous flow domain; the porous part gets
 * boundary/SelectionFeatureAdapter.
 */
public class FreeFlowDomain
extends FluidFlowModel {
    private Selection selection;

    public FreeFlowDomain(Selection selection) {
        this.selection = selection;
    }

    @Override
    protected Selection getSelection(PhysicsFeature feat, AppContext appctx) {
        return this.selection;
    }
}
