package com.zentaria.transport.hooks.species;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.model.diffusion.DiffusionCoefficient;
import com.zentaria.transport.util.MassTransportDB;

/**
 * Diffusive flux variables of each species in a free fluid: dflux_i = -D_i grad(c_i)
 * with the diffusion coefficient D_i of the species (built from var, DL or DF), its
 * magnitude, its share of the total flux, and its normal component on the boundaries.
 */
public class SpeciesFluxVariables extends DiffusionCoefficient {

    /** var: the property (DL or DF) that the feature builds D_i from; the fluxes read D_i. */
    public SpeciesFluxVariables(MassTransportDB.Var var, IPhysicalQuantity quantity) {
        super(var, quantity);
    }

    /** D_i, which the feature builds. */
    @Override
    protected Expression coefficient(Appl2Model model, PhysicsFeature feature, String tag, int i, VariableInfo info) {
        return model.getSpeciesVariable(MassTransportDB.Var.D, '_' + tag, feature.selection());
    }
}
