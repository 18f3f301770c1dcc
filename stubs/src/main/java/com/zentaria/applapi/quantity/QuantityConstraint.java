// Stand-in for the Zentaria host API: the host's hook that constrains the field of a physical quantity to zero on the
// feature's selection.
package com.zentaria.applapi.quantity;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;

public class QuantityConstraint implements ModelHook {
    private final IPhysicalQuantity quantity;

    /** The quantity's field (of that name, or the model's name where null), with the variable assignments given. */
    public QuantityConstraint(IPhysicalQuantity quantity, String name, Appl2Model.VarAssign[] assigns) {
        this.quantity = quantity;
    }

    /** Records the constraint 0 - field = 0. */
    public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
        VariableRef field = model.getDependentVariable(quantity, new String[0]);
        model.addConstraint(field.neg(), feature.selection(), new boolean[0]);
    }

    public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {
    }
}
