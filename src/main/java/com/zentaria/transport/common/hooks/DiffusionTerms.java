/*
 * For each concentration species, reads the diffusive, dispersive and convective flux variables on
 * the feature's selection and defines their sum as that species' N, tagged as a molar flux. Every
 * species uses the suffix "_" plus its tag, so the three input fluxes must already be defined
 * under that same suffix.
 */
package com.zentaria.transport.common.hooks;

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
 * Flux vector of each species in a porous medium, N_i = -(D_D,i + D_e,i) grad(c_i) + u c_i:
 * the sum of the dispersive, diffusive and convective fluxes.
 */
public class DiffusionTerms implements PhysicsHook {

    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
        String[] tags = PhysicalQuantityNames.getNames(context, PhysicalQuantityID.CONCENTRATION);
        for (int i = 0; i < tags.length; i++) {
            // The group key joins the plot group description and the species tag with '#', so each
            // species' flux gets its own plot group.
            VariableInfo info = model.defaultInfo().group(MassTransportDB.Res.Plotgroup.descr() + '#' + tags[i]);
            Expression diffusive = model.getSpeciesVariable(MassTransportDB.Var.dflux, '_' + tags[i], feature.selection());
            Expression dispersive = model.getSpeciesVariable(MassTransportDB.Var.dpflux, '_' + tags[i], feature.selection());
            Expression convective = model.getSpeciesVariable(MassTransportDB.Var.cflux, '_' + tags[i], feature.selection());
            model.defineSpeciesVariable(MassTransportDB.Var.N, '_' + tags[i], diffusive.plus(dispersive).plus(convective),
                    feature.selection(), new VariableInfo[] { info.copy().id(PhysicalQuantityID.MOLARFLUX) });
        }
    }
}
