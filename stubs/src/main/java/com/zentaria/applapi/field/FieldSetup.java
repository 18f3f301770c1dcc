// Stand-in for the Zentaria host API: the base of a plug-in's setup of the field of a physical quantity; see
// quantity.DependentVariableHook.
package com.zentaria.applapi.field;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.applapi.quantity.DependentVariableHook;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsField;

public class FieldSetup extends DependentVariableHook {
    /** The interface's field of the quantity (null where the interface has none). */
    protected PhysicsField field;

    public FieldSetup(IPhysicalQuantity quantity, AppContext context) {
        super(quantity, context);
        this.field = context.getPhysicsField(quantity.fieldName());
    }

    public FieldSetup(IPhysicalQuantity quantity, AppContext context, String fieldName) {
        super(quantity, context, fieldName);
        this.field = context.getPhysicsField(fieldName);
    }

    /** The variable information that the field's variables get; subclasses add to it. */
    protected VariableInfo fieldVariableInfo(Appl2Model model, AppContext context, String fieldName) {
        return model.newVariableInfo();
    }
}
