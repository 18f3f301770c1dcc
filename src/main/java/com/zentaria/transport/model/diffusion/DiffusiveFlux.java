/*
 * Sets up a species flux boundary with a flux-type choice. The PropertyBuilder overrides add the
 * FluxType parameter, its two options, its default GeneralInwardFlux, and a dependency that keeps
 * N0 active only for that option. defineEquations adds the inherited flux equations only for a
 * general inward flux.
 */
package com.zentaria.transport.model.diffusion;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.diffusion.hooks.FluxCondition;
import com.zentaria.transport.util.MassTransportDB;

/**
 * Flux type of a species flux boundary: a general inward flux N0 (added here),
 * or an external forced convection flux kc (cb - c) (diffusion.SpeciesFluxFeature).
 */
public class DiffusiveFlux extends FluxCondition {

    public DiffusiveFlux(IPhysicalQuantity quantity) {
        // The second argument is passed to FluxCondition unchanged.
        super(quantity, -1);
    }

    @Override
    public void defineDependencies(PropertyBuilder pb, AppContext ctx) {
        super.defineDependencies(pb, ctx);
        pb.addDependency(MassTransportDB.Var.N0.name(), MassTransportDB.Res.FluxType.name(),
                new String[] { MassTransportDB.Res.GeneralInwardFlux.name() }, false);
    }

    @Override
    public void setDefaults(PropertyBuilder pb, AppContext ctx) {
        super.setDefaults(pb, ctx);
        pb.setDefaultValue(MassTransportDB.Res.FluxType.name(), MassTransportDB.Res.GeneralInwardFlux.name());
    }

    @Override
    public void defineParameters(PropertyBuilder pb, AppContext ctx) {
        // FluxType is declared before the inherited parameters.
        pb.declareParam(MassTransportDB.Res.FluxType.name(), MassTransportDB.Res.FluxType.descr());
        super.defineParameters(pb, ctx);
    }

    @Override
    public void defineOptions(PropertyBuilder pb, AppContext ctx) {
        pb.setOptions(MassTransportDB.Res.FluxType.name(), new String[][] {
                { MassTransportDB.Res.GeneralInwardFlux.name(), MassTransportDB.Res.ExternalForcedConvection.name() },
                { MassTransportDB.Res.GeneralInwardFlux.descr(), MassTransportDB.Res.ExternalForcedConvection.descr() } });
    }

    @Override
    public void defineEquations(Appl2Model model, AppContext ctx, PhysicsFeature feature) {
        // A feature without the FluxType parameter also gets the inherited equations. With
        // ExternalForcedConvection selected, this method adds nothing.
        if (!feature.hasParam(MassTransportDB.Res.FluxType.name())
                || feature.getParamValue(MassTransportDB.Res.FluxType.name()).get().equals(MassTransportDB.Res.GeneralInwardFlux.name())) {
            super.defineEquations(model, ctx, feature);
        }
    }
}
