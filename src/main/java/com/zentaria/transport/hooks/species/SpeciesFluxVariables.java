package com.zentaria.transport.hooks.species;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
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
 * Diffusive flux variables of each species in a free fluid: dflux_i = -D_i grad(c_i)
 * with the diffusion coefficient D_i of the species (built from var, DL or DF), its
 * magnitude, its share of the total flux, and its normal component on the boundaries.
 */
public class SpeciesFluxVariables implements PhysicsHook {
    private IPhysicalQuantity quantity;

    /** var: the property (DL or DF) that the feature builds D_i from; the fluxes read D_i. */
    public SpeciesFluxVariables(MassTransportDB.Var var, IPhysicalQuantity quantity) {
        this.quantity = quantity;
    }

    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
        PhysicalQuantityID id = null;
        if (PhysicalQuantityID.MASSCONCENTRATION.hasSameID(this.quantity)) {
            id = PhysicalQuantityID.MASSFLUX;
        } else if (PhysicalQuantityID.CONCENTRATION.hasSameID(this.quantity)) {
            id = PhysicalQuantityID.MOLARFLUX;
        }
        VariableRef[] defs = model.getDependentVariables(this.quantity);
        String[] tags = PhysicalQuantityNames.getNames(context, this.quantity);
        SpaceDim sdim = context.getSDim(model.getFrameType());
        Expression unit = model.getApiVariable(VariableDB.ApiVar.normal);
        Selection bndSel = SelectionUtil.withDimension(feature.selection(), context.getNSDims() - 1);

        for (int i = 0; i < tags.length; i++) {
            VariableInfo info = model.defaultInfo().group(MassTransportDB.Res.Plotgroup.descr() + '#' + tags[i]);
            Expression D = model.getSpeciesVariable(MassTransportDB.Var.D, '_' + tags[i], feature.selection());
            Expression dflux = model.defineSpeciesVariable(MassTransportDB.Var.dflux, '_' + tags[i],
                    D.dot(defs[i].grad(sdim)).neg(), feature.selection(), new VariableInfo[] { info.copy().id(id) });
            model.defineSpeciesVariable(MassTransportDB.Var.dfluxMag, '_' + tags[i], dflux.norm(), feature.selection(),
                    new VariableInfo[] { info.copy() });
            model.defineSpeciesVariable(MassTransportDB.Var.tflux, '_' + tags[i], dflux, feature.selection(),
                    new VariableInfo[] { info.copy().add(true).id(id) });
            model.defineSpeciesVariable(MassTransportDB.Var.ndflux, '_' + tags[i], unit.dot(dflux), bndSel,
                    new VariableInfo[] { info.copy() });
        }
    }
}
