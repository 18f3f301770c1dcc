/*
 * Brinkman stress formulation bound to a fixed selection: the selection given at construction
 * replaces the feature's own, and no base variables are defined.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicsFeature;

public class SelectionFeatureAdapter
extends BrinkmanStressFormulation {
    /**
     * Returned for every feature, whatever that feature's own selection is.
     */
    private Selection selection;

    public SelectionFeatureAdapter(Selection selection) {
        this.selection = selection;
    }

    @Override
    protected Selection getSelection(PhysicsFeature feat, AppContext appctx) {
        return this.selection;
    }

    @Override
    protected void defineBaseVariables(Appl2Model model, AppContext appctx, PhysicsFeature feat) {
    }
}
