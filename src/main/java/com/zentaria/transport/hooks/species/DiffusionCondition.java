package com.zentaria.transport.hooks.species;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.MassTransportDB;

/**
 * Flux vector of each species in a free fluid of a porous-media transport model,
 * N_i = -D_i grad(c_i) + u c_i: the sum of the diffusive and convective fluxes
 * (common.hooks.DiffusionTerms adds the dispersive flux in the porous medium).
 */
public class DiffusionCondition implements PhysicsHook {

    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
        String[] tags = PhysicalQuantityNames.getNames(context, PhysicalQuantityID.CONCENTRATION);
        for (int i = 0; i < tags.length; i++) {
            VariableInfo info = model.defaultInfo().group(MassTransportDB.Res.Plotgroup.descr() + '#' + tags[i]);
            Expression diffusive = model.getSpeciesVariable(MassTransportDB.Var.dflux, '_' + tags[i], feature.selection());
            Expression convective = model.getSpeciesVariable(MassTransportDB.Var.cflux, '_' + tags[i], feature.selection());
            model.defineSpeciesVariable(MassTransportDB.Var.N, '_' + tags[i], diffusive.plus(convective),
                    feature.selection(), new VariableInfo[] { info.copy().id(PhysicalQuantityID.MOLARFLUX) });
        }
    }
}
