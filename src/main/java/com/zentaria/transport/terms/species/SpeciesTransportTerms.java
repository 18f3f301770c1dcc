/*
 * Extends the diffusion physics with convection by calling each super method first and then adding
 * u. In defineParameters it declares u as a variable. In defineVariables it defines cflux and
 * tflux per species from rho, w_i and u. In defineEquations it adds a convective weak term for
 * each space dimension and species.
 */
package com.zentaria.transport.terms.species;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.DiffusionHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.diffusion.MassTransportPhysics;
import com.zentaria.transport.util.MassTransportDB;

/**
 * Transport terms of the concentrated species with convection: the diffusion
 * terms of MassTransportPhysics plus the convective term rho u.grad(w_i) and
 * the convective flux rho w_i u.
 */
public class SpeciesTransportTerms extends MassTransportPhysics implements DiffusionHook {

    @Override
    public void defineParameters(PropertyBuilder builder, AppContext appContext) {
        super.defineParameters(builder, appContext);
        builder.declareVariable(MassTransportDB.Var.u);
    }

    @Override
    public void defineVariables(Appl2Model model, AppContext appContext, PhysicsFeature feature) {
        super.defineVariables(model, appContext, feature);
        // u must be defined as a feature variable here before model.variable reads it below.
        model.defineFeatureVariable(MassTransportDB.Var.u.name(), feature, model.variableInfo());
        String[] species = PhysicalQuantityNames.names(appContext, PhysicalQuantityID.MASSFRACTION);
        VariableRef[] w = model.dependentVariables(PhysicalQuantityID.MASSFRACTION);
        Expression rho = model.variable(MassTransportDB.Var.rho);
        Expression u = model.variable(MassTransportDB.Var.u);
        for (int i = 0; i < species.length; i++) {
            VariableInfo info = model.variableInfo().group(MassTransportDB.Res.Plotgroup.descr() + "#" + species[i]);
            // cflux = rho * w_i * u. The returned expression is reused for tflux, so the two are
            // defined from the same expression.
            Expression cflux = model.defineSpeciesVariable(MassTransportDB.Var.cflux, "_" + species[i], rho.times(w[i]).times(u),
                    feature.selection(), new VariableInfo[] { info.copy().id(PhysicalQuantityID.MASSFLUX) });
            // tflux carries add(true) in its info, as the flux corrections in FluxCorrection do.
            model.defineSpeciesVariable(MassTransportDB.Var.tflux, "_" + species[i], cflux, feature.selection(),
                    new VariableInfo[] { info.copy().add(true) });
        }
    }

    @Override
    public void defineEquations(Appl2Model model, AppContext appContext, PhysicsFeature feature) {
        super.defineEquations(model, appContext, feature);
        VariableRef[] w = model.dependentVariables(PhysicalQuantityID.MASSFRACTION);
        Expression rho = model.variable(MassTransportDB.Var.rho);
        Expression u = model.variable(MassTransportDB.Var.u);
        // The loop visits every pair of space dimension and species, so the term is built
        // separately in each dimension d.
        for (SpaceDim d : model.spaceDims())
            for (int i = 0; i < w.length; i++) {
                // A species whose component 0 is zero gets no convective term in this dimension;
                // the loop moves on to the next species.
                if (w[i].component(new int[] { 0 }).isZero()) {
                    continue;
                }
                // rho u.grad(w_i), in the same sign as the transient term
                Expression convection = rho.times(u.dot(w[i].spatialGradient(d))).times(w[i].test());
                // The product rho * (u . grad_d w_i) * test(w_i) is negated before it is added as
                // a weak term for dimension d.
                model.addSpaceDimWeakTerm(convection.negate(), feature.selection(), d);
            }
    }
}
