package com.zentaria.transport.hooks.species;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.model.diffusion.DiffusionCoefficient;
import com.zentaria.transport.util.MassTransportDB;

/**
 * The species' diffusion coefficients in a free fluid: var_i (DL or DF, from the
 * material property list that declares var_0, var_1 ...) as the variable var_c
 * of each species c, in the species' plot group; and the weak form of the
 * free-flow species balance dc_i/dt - div(D_i grad(c_i)) with the coefficient
 * D_i that the feature builds from var_c.
 */
public class SpeciesVariableInfo extends DiffusionCoefficient {
    private IPhysicalQuantity quantity;

    public SpeciesVariableInfo(MassTransportDB.Var var, IPhysicalQuantity quantity) {
        super(var, quantity);
        this.quantity = quantity;
    }

    /** Only the coefficients: SpeciesFluxVariables defines the fluxes from D_i. */
    @Override
    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
        String[] tags = PhysicalQuantityNames.getNames(context, this.quantity);
        for (int i = 0; i < tags.length; i++) {
            VariableInfo info = model.defaultInfo().group(MassTransportDB.Res.Plotgroup.descr() + '#' + tags[i]);
            coefficient(model, feature, tags[i], i, info);
        }
    }
}
