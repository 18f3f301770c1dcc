package com.zentaria.transport.terms.species;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.transport.diffusion.hooks.FluxCondition;
import com.zentaria.transport.util.MassTransportDB;

/**
 * Flux jump N0 of each species across an interior boundary or a pair:
 * -n.(N_down - N_up) = N0. When perSpecies is set, N0 of a species is
 * shown only where the species is selected. Without a dimension, N0 takes
 * the unit of a boundary flux.
 */
public class BoundaryFluxHook extends FluxCondition {
    private boolean perSpecies;

    public BoundaryFluxHook(IPhysicalQuantity quantity) {
        this(quantity, false, -1);
    }

    public BoundaryFluxHook(IPhysicalQuantity quantity, boolean perSpecies, int boundaryDimension) {
        super(quantity, boundaryDimension);
        this.perSpecies = perSpecies;
    }

    @Override
    public void defineDependencies(PropertyBuilder pb, AppContext ctx) {
        if (this.perSpecies) {
            super.defineDependencies(pb, ctx);
        }
    }
}
