// Stand-in for the Zentaria host API: makes the vector field (Lagrange shape functions) of a quantity a dependent
// variable of the interface.
package com.zentaria.physics.makers;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;

public class VectorShlagMaker implements ModelHook {
    /** Whether the field is the quantity's own (PRIMARY) or a second field of it under another name (SECONDARY). */
    public enum VECTOR_TYPE {
        PRIMARY, SECONDARY
    }

    private final IPhysicalQuantity quantity;
    private final String fieldName;

    public VectorShlagMaker(IPhysicalQuantity quantity, AppContext context, boolean swirl) {
        this.quantity = quantity;
        this.fieldName = quantity.fieldName();
    }

    public VectorShlagMaker(IPhysicalQuantity quantity, AppContext context, VECTOR_TYPE type, String fieldName) {
        this.quantity = quantity;
        this.fieldName = type == VECTOR_TYPE.SECONDARY ? fieldName : quantity.fieldName();
    }

    /** Adds the field as a dependent variable. */
    public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
        model.addDependentVariable(quantity, fieldName);
    }

    /** Nothing is left to do once the field is defined. */
    public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {
    }
}
