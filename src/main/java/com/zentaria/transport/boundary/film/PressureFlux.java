package com.zentaria.transport.boundary.film;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.ReDB;

/**
 * Normal vector of the film border, the direction of the pressure driven flux
 * nb.u through the border. On a film in a surface the boundary normal is
 * projected on the tangent plane of the wall.
 */
public class PressureFlux implements FeatureHook, PhysicsHook {

    private boolean tangential;

    public PressureFlux(boolean isTangential) {
        tangential = isTangential;
    }

    public void defineDependencies(PropertyBuilder propBuilder, AppContext appContext) {
    }

    public void setDefaults(PropertyBuilder propBuilder, AppContext appContext) {
    }

    public void defineGroups(PropertyBuilder propBuilder, AppContext appContext) {
    }

    public void defineParameters(PropertyBuilder propBuilder, AppContext appContext) {
    }

    public void defineOptions(PropertyBuilder propBuilder, AppContext appContext) {
    }

    public void defineVariables(Appl2Model model, AppContext appContext, PhysicsFeature feature) {
        Expression n = model.getVar(VariableDB.ApiVar.normal);
        Expression nb = n;
        if (tangential) {
            // nb = (I - nwall*nwall^T).n / |(I - nwall*nwall^T).n|
            Expression nwall = model.getVar(ReDB.Var.nwall);
            Expression twall_base_cross_term = ExprUtil.identity(3, model.sDim()).minus(nwall.times(nwall.transpose()));
            Expression tn = twall_base_cross_term.dot(n);
            nb = tn.div(tn.inner(tn).apply("sqrt"));
        }
        model.defineVar(ReDB.Var.nb, nb, feature.selection());
    }
}
