// Stand-in for the Zentaria host API: the host's hook that declares the dependent variable (field) of a physical
// quantity, under the name the model gives it (the quantity's field name by default).
package com.zentaria.applapi.quantity;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;

public class DependentVariableHook implements PhysicsHook, ModelHook {
    protected final IPhysicalQuantity quantity;
    private final String fieldName;
    private boolean declared;

    public DependentVariableHook(IPhysicalQuantity quantity, AppContext context) {
        this(quantity, context, null);
    }

    /** The field under the given name (null: the name the model gives it). */
    public DependentVariableHook(IPhysicalQuantity quantity, AppContext context, String fieldName) {
        this.quantity = quantity;
        this.fieldName = fieldName;
    }

    public IPhysicalQuantity getQuantity() {
        return quantity;
    }

    /** Declares the field. */
    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
        model.addDependentVariable(quantity,
                fieldName != null ? fieldName : model.getDependentVariable(quantity, new String[0]).name());
        declared = true;
    }

    /** The field adds no equation of its own: the features on it do. */
    public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
    }

    /** Declares the field where the host ran the hook as a model hook only. */
    public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {
        if (!declared) {
            defineVariables(model, context, feature);
        }
    }
}
