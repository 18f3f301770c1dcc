/*
 * Constrains the pressure on the feature's selection to a feature parameter: defineVariables
 * registers the parameter as an unplotted feature variable, and defineEquations adds the
 * constraint −(p − value), which is zero when the pressure equals the parameter.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportVarUtil;

public class VariableConstraint implements ModelHook, PhysicsHook {
    private VariableDataBase variable;

    public VariableConstraint(VariableDataBase variable) {
        this.variable = variable;
    }

    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature physicsFeature) {
        model.addFeatureVariable(this.variable.name(), physicsFeature, model.newVariableInfo().doPlot(false));
    }

    public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature physicsFeature) {
        // Empty selections get no constraint.
        if (!physicsFeature.selection().isEmpty()) {
            Expression expr = model.getVariable(this.variable);
            // The pressure variable is created here, and the constraint is labelled with its name.
            VariableRef vel = TransportVarUtil.createPressureVariable(model, context, physicsFeature);
            Expression pointWiseConstraint = vel.minus(expr).negate();
            model.addConstraint(pointWiseConstraint, physicsFeature.selection(), VariableInfo.constraint(vel.getName(), physicsFeature));
        }
    }

    public void finish(Appl2Model model, AppContext context, PhysicsFeature physicsFeature) {
    }
}
