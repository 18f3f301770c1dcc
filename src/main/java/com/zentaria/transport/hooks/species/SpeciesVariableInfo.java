package com.zentaria.transport.hooks.species;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.IndexedParam;
import com.zentaria.applapi.util.ParamValue;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.MassTransportDB;

/**
 * The species' diffusion coefficients in a free fluid: var_i (DL or DF, from the
 * material property list that declares var_0, var_1 ...) as the variable var_c
 * of each species c, in the species' plot group; and the weak form of the
 * free-flow species balance dc_i/dt - div(D_i grad(c_i)) with the coefficient
 * D_i that the feature builds from var_c.
 */
public class SpeciesVariableInfo implements PhysicsHook, ModelHook {
    private MassTransportDB.Var var;
    private IPhysicalQuantity quantity;

    public SpeciesVariableInfo(MassTransportDB.Var var, IPhysicalQuantity quantity) {
        this.var = var;
        this.quantity = quantity;
    }

    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
        String[] tags = PhysicalQuantityNames.getNames(context, this.quantity);
        for (int i = 0; i < tags.length; i++) {
            VariableInfo info = model.defaultInfo().group(MassTransportDB.Res.Plotgroup.descr() + '#' + tags[i]);
            ParamValue value = ApplFeatureUtil.getParamValue(feature, new IndexedParam(this.var.name() + "_" + i, this.var));
            model.defineFeatureVariable(this.var.name(), '_' + tags[i], value, feature, model.getSpaceDim(),
                    info.doPlot(false));
        }
    }

    public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
        VariableRef[] defs = model.getDependentVariables(this.quantity);
        String[] tags = PhysicalQuantityNames.getNames(context, this.quantity);
        SpaceDim sdim = context.getSDim(model.getFrameType());
        for (int i = 0; i < tags.length; i++) {
            if (defs[i].component(new int[] { 0 }).isEmpty()) {
                continue;
            }
            Expression D = model.getSpeciesVariable(MassTransportDB.Var.D, '_' + tags[i], feature.selection());
            Expression res = defs[i].timeDerivative(sdim).times(defs[i].test()).neg()
                    .minus(D.dot(defs[i].grad(sdim)).dot(defs[i].grad(sdim).test()));
            model.addWeak(res, feature.selection(), new boolean[] { true });
        }
    }

    public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {
    }
}
