/*
 * Defines diffusion for each species of one quantity. For species i, defineVariables gets a
 * coefficient from the coefficient hook, then defines the diffusive flux -D grad(c), its
 * magnitude, the flux contribution tflux and the normal flux on the boundaries. defineEquations
 * adds the weak diffusion equation using the species variable D. The dependent variables and the
 * species names are read separately and indexed together, so both lists must have the same order
 * and length.
 */
package com.zentaria.transport.model.diffusion;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.IndexedParam;
import com.zentaria.applapi.util.ParamValue;
import com.zentaria.applapi.util.SelectionUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.MassTransportDB;

/**
 * Diffusion of the diluted species: the diffusion coefficient D_i of each
 * species (from the material property list that declares var_0, var_1 ...),
 * the diffusive flux -D_i grad(c_i), and the weak form of
 * dc_i/dt - div(D_i grad(c_i)), with the species' coefficient D_i.
 */
public class DiffusionCoefficient implements ModelHook, PhysicsHook {
    /**
     * Property whose indexed entries var_0, var_1 ... the coefficient hook reads.
     */
    private MassTransportDB.Var var;
    private IPhysicalQuantity quantity;

    public DiffusionCoefficient(MassTransportDB.Var var, IPhysicalQuantity quantity) {
        this.var = var;
        this.quantity = quantity;
    }

    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
        PhysicalQuantityID id = null;
        // The flux quantity follows the solved quantity: mass concentration gives mass flux, and
        // concentration gives molar flux. Any other quantity leaves id null.
        if (PhysicalQuantityID.MASSCONCENTRATION.hasSameID(this.quantity)) {
            id = PhysicalQuantityID.MASSFLUX;
        } else if (PhysicalQuantityID.CONCENTRATION.hasSameID(this.quantity)) {
            id = PhysicalQuantityID.MOLARFLUX;
        }
        VariableRef[] defs = model.getDependentVariables(this.quantity);
        String[] tags = PhysicalQuantityNames.getNames(context, this.quantity);
        SpaceDim sdim = context.getSDim(model.getFrameType());
        Expression unit = model.getApiVariable(VariableDB.ApiVar.normal);
        // Entities one dimension below the feature's; the normal flux is defined only there.
        Selection bndSel = SelectionUtil.withDimension(feature.selection(), context.getNSDims() - 1);

        for (int i = 0; i < tags.length; i++) {
            VariableInfo info = model.defaultInfo().group(MassTransportDB.Res.Plotgroup.descr() + '#' + tags[i]);
            // info.copy() gives the hook its own VariableInfo, so doPlot(false) in the hook does
            // not hide the flux variables.
            Expression D = coefficient(model, feature, tags[i], i, info.copy());
            Expression dflux = model.defineSpeciesVariable(MassTransportDB.Var.dflux, '_' + tags[i],
                    D.dot(defs[i].grad(sdim)).neg(), feature.selection(), new VariableInfo[] { info.copy().id(id) });
            model.defineSpeciesVariable(MassTransportDB.Var.dfluxMag, '_' + tags[i], dflux.norm(), feature.selection(),
                    new VariableInfo[] { info.copy() });
            // tflux holds the same expression as dflux, with add(true) set in its VariableInfo.
            model.defineSpeciesVariable(MassTransportDB.Var.tflux, '_' + tags[i], dflux, feature.selection(),
                    new VariableInfo[] { info.copy().add(true).id(id) });
            model.defineSpeciesVariable(MassTransportDB.Var.ndflux, '_' + tags[i], unit.dot(dflux), bndSel,
                    new VariableInfo[] { info.copy() });
        }
    }

    /** Defines the coefficient var_c of species c (the i-th) from the feature's var_i, and returns it. */
    protected Expression coefficient(Appl2Model model, PhysicsFeature feature, String tag, int i, VariableInfo info) {
        // Species i reads the indexed parameter named var + "_" + i, for example the entry with
        // suffix _0 for the first species, and the result is defined under the species-name
        // suffix.
        ParamValue value = ApplFeatureUtil.getParamValue(feature, new IndexedParam(this.var.name() + "_" + i, this.var));
        return model.defineFeatureVariable(this.var.name(), '_' + tag, value, feature, model.getSpaceDim(),
                info.doPlot(false));
    }

    public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
        VariableRef[] defs = model.getDependentVariables(this.quantity);
        String[] tags = PhysicalQuantityNames.getNames(context, this.quantity);
        SpaceDim sdim = context.getSDim(model.getFrameType());
        for (int i = 0; i < tags.length; i++) {
            // Species whose first component is empty are skipped and get no equation.
            if (defs[i].component(new int[] { 0 }).isEmpty()) {
                continue;
            }
            Expression D = model.getSpeciesVariable(MassTransportDB.Var.D, '_' + tags[i], feature.selection());
            // Weak form: -dc/dt times test minus (D grad c).grad(test), the diffusion equation
            // integrated by parts.
            Expression res = defs[i].timeDerivative(sdim).times(defs[i].test()).neg()
                    .minus(D.dot(defs[i].grad(sdim)).dot(defs[i].grad(sdim).test()));
            model.addWeak(res, feature.selection(), new boolean[] { true });
        }
    }

    public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {
    }
}
