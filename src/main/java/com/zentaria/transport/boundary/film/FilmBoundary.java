package com.zentaria.transport.boundary.film;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.ReDB;
import com.zentaria.transport.util.TransportVarUtil;

/**
 * Load of a damping film on the boundary of the solid it lies on: the normal
 * (pressure) and tangential (shear) loads of the film. Without an equation
 * type the wall flux leaves this weak contribution out.
 */
public class FilmBoundary implements ModelHook, PhysicsHook {

    public void defineVariables(Appl2Model model, AppContext appContext, PhysicsFeature feature) {
        if (!TransportVarUtil.hasNoEquationType(appContext)) {
            return;
        }
        Expression nF = model.getVar(ReDB.Var.nF);
        Expression tF = model.getVar(ReDB.Var.tF);
        model.defineVar(ReDB.Var.F, nF.plus(tF), feature.selection(), Appl2Model.VarAssign.WEAK_CONTRIBUTION);
    }

    public void defineEquations(Appl2Model model, AppContext appContext, PhysicsFeature feature) {
    }

    public void finish(Appl2Model model, AppContext appContext, PhysicsFeature feature) {
    }
}
