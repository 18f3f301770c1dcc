/*
 * Supplies the Spalart-Allmaras parameter nutilde0 and boundary constraints for the turbulent
 * kinematic viscosity variable. The property-builder hooks register nutilde0, make it conditional
 * on the Spalart-Allmaras model choice and default it to three times the application's nu.
 * defineEquations pins the variable to nutilde0, or to zero if the feature lacks it, and on
 * interior walls pins both sides to zero.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

public class SpalartAllmarasModel
implements ModelHook,
FeatureHook {
    public void defineDependencies(PropertyBuilder pb, AppContext appctx) {
        pb.addConditionalParam(appctx, TransportDB.Res.TurbulenceProperty.name(), TransportDB.Var.nutilde0.name(), TransportDB.Res.TurbulenceModel.name(), new String[]{TransportDB.Res.SpalartAllmaras.name()}, false);
    }

    public void defineGroups(PropertyBuilder pb, AppContext appctx) {
    }

    public void setDefaults(PropertyBuilder pb, AppContext appctx) {
        String appl_id = appctx.getModelApplMode().identifierDot();
        // The application identifier with its trailing separator is concatenated directly, so the
        // default refers to this application's own nu.
        pb.setDefault(TransportDB.Var.nutilde0.name(), "3*" + appl_id + TransportDB.Var.nu.name());
    }

    public void defineParameters(PropertyBuilder pb, AppContext appCtx) {
        pb.addVariable(TransportDB.Var.nutilde0);
    }

    public void defineOptions(PropertyBuilder pb, AppContext appCtx) {
    }

    public void defineEquations(Appl2Model model, AppContext appCtx, PhysicsFeature feat) {
        VariableRef nuTilde = model.getDependentVariable(PhysicalQuantityID.TURBULENTKINEMATICVISCOSITY, new String[0]);
        if (nuTilde == null) {
            return;
        }
        Expression var_up = nuTilde.apply("up");
        Expression var_down = nuTilde.apply("down");
        Expression turbulenceInitValue = new Expression("0");
        // Features without nutilde0 fall back to a zero boundary value.
        if (feat.hasParam(TransportDB.Var.nutilde0.name())) {
            turbulenceInitValue = model.getParamValue(TransportDB.Var.nutilde0.name(), feat);
        }
        // interior walls constrain both sides to zero
        if (feat.getApplfeatureID().equals(TransportDB.Res.InteriorWall.name())) {
            // The up and down sides get separate constraints, each forcing that side's value to
            // zero.
            model.addConstraint(var_up.negate(), var_up.negate().test(), feat.selection(), VariableInfo.constraint(nuTilde.getField(), feat));
            model.addConstraint(var_down.negate(), var_down.negate().test(), feat.selection(), VariableInfo.constraint(nuTilde.getField(), feat));
        } else {
            // Residual is turbulenceInitValue minus nuTilde, which vanishes when the variable
            // equals the prescribed value.
            model.addConstraint(nuTilde.negate().plus(turbulenceInitValue), nuTilde.negate().test(), feat.selection(), VariableInfo.constraint(nuTilde.getField(), feat));
        }
    }

    public void finish(Appl2Model model, AppContext appCtx, PhysicsFeature feat) {
    }
}
