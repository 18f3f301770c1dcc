// Stand-in for the Zentaria host API: the host's hook that defines a table variable on the feature's entities as the
// feature's value of the property of that name.
package com.zentaria.applapi.hooks;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.physics.PhysicsFeature;

public class VariableHook implements PhysicsHook, ModelHook {
    private final VariableDataBase variable;
    private final Appl2Model.VarAssign[] assigns;

    public VariableHook(VariableDataBase variable, Appl2Model.VarAssign[] assigns) {
        this.variable = variable;
        this.assigns = assigns.clone();
    }

    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
        model.defineVariable(variable, new Expression(feature.getString(variable.name())), feature.selection(), assigns);
    }

    /** The variable adds no equation. */
    public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
    }

    public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {
    }
}
