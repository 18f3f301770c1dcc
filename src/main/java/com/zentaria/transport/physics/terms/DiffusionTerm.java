package com.zentaria.transport.physics.terms;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.TransportDB;

/**
 * Heat conduction term. As a feature hook it declares the thermal conductivity of the domain (of the layer, ks,
 * for a layer); as a physics hook it adds the conduction share - div(k_eff grad T) (times d for a layer) to the
 * residual res_T that the streamline and crosswind stabilization use. The weak form - k_eff grad T . grad T~ itself
 * is added by EffectiveProperties.
 */
public class DiffusionTerm implements FeatureHook, PhysicsHook {

    private boolean layer;
    private VariableDataBase conductivity;

    public DiffusionTerm() {
        this(false);
    }

    public DiffusionTerm(boolean layer) {
        this.layer = layer;
        this.conductivity = layer ? HeatDB.Var.ks : HeatDB.Var.k;
    }

    public void defineDependencies(PropertyBuilder builder, AppContext context) {
    }

    public void setDefaults(PropertyBuilder builder, AppContext context) {
    }

    public void defineGroups(PropertyBuilder builder, AppContext context) {
        builder.addGroup(HeatDB.Res.HeatConduction.descr(), new String[] { conductivity.name() });
    }

    public void defineParameters(PropertyBuilder builder, AppContext context) {
        builder.addVariable(conductivity);
    }

    public void defineOptions(PropertyBuilder builder, AppContext context) {
    }

    public void defineVariables(Appl2Model api, AppContext context, PhysicsFeature feature) {

        VariableRef T = api.dependentVariable(PhysicalQuantityID.TEMPERATURE);

        // - div (k_eff * grad T)
        Expression flux = api.variable(HeatDB.Var.k_eff).times(T.gradient(api.spaceDim()));
        if (layer)
            flux = flux.times(api.variable(HeatDB.Var.d));
        Expression residual = flux.divergence(api.spaceDim()).negate();

        api.addVariable(TransportDB.Var.res_T, residual, feature.selection(), api.varOptions().doPlot(false).add(true));
    }
}
