/*
 * An event handler that reads four settings from the stored context: turbulence, Stokes flow,
 * out-of-plane thickness and surface-to-surface radiation. It throws an FlException when
 * turbulence is combined with Stokes flow or thickness, or radiation with thickness. Each flag
 * stays false when its property is absent.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.events.EventArgs;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TurbModelEnum;
import com.zentaria.util.exceptions.FlException;

public class UnallowedCombinationCheck extends EventHandler
{
    /**
     * Context captured at construction and read on every event.
     */
    private AppContext context;


    public UnallowedCombinationCheck(String name, AppContext appContext)
    {
        super(name, "CheckForUnallowedProCombEventHandler");
        context = appContext;
    }


    protected void handleEvent(EventArgs event)
    {
        boolean isTurb = false;
        boolean isStokesFlow = false;
        boolean isThickness = false;
        boolean isRadiation = false;

        if (context.hasProp(TransportDB.Res.TurbulenceProperty.name()))
        {
            // Retrieve if turbulence is turned on
            TurbulenceProperty turbProp = (TurbulenceProperty) context.getProp(TransportDB.Res.TurbulenceProperty.name());
            TurbModelEnum.RANSModel turbModel = turbProp.getRansModel(context);
            // Any RANS model other than none counts as turbulent.
            isTurb = turbModel != TurbModelEnum.RANSModel.none;
        }

        // Check if Stokes flow
        if (context.getProp(TransportDB.Res.StokesFlowProp.name()) != null)
        {
            // Stokes flow, like radiation below, is on only when its parameter value reads exactly
            // "1".
            isStokesFlow = context.getModelApplProp(TransportDB.Res.StokesFlowProp.name())
                    .getParamValue(TransportDB.Res.StokesFlowProp.name()).getString().equals("1");
        }

        // Out of plane thickness
        if (context.getProp(TransportDB.Var.dz.name()) != null)
        {
            // Thickness uses the property's active state rather than a parameter value.
            isThickness = context.getModelApplProp(TransportDB.Var.dz.name()).isActive(TransportDB.Var.dz.name());
        }

        // Surface-to-surface radiation
        if (context.getProp(HeatDB.Res.SurfaceToSurfaceRadiation.name()) != null)
        {
            isRadiation = context.getModelApplProp(HeatDB.Res.SurfaceToSurfaceRadiation.name())
                    .getParamValue(HeatDB.Res.SurfaceToSurfaceRadiation.name()).getString().equals("1");
        }


        // The checks run in this order, so when both rules are broken the turbulence message is
        // the one thrown.
        boolean turbAndStokes = isTurb && isStokesFlow;
        boolean turbAndThick  = isTurb && isThickness;
        boolean radAndThick = isRadiation && isThickness;



        // Turbulence cannot be combined with Stokes flow or out-of-plane thickness
        if (turbAndStokes || turbAndThick)
            throw new FlException("It_is_not_possible_to_combine_a_turbulence_model_with_Stokes_flow_or_a_shallow_channel_approximation");

        // Out-of-thickness heat transfer in combination with surface-to-surface radiation
        if (radAndThick)
            throw new FlException("It_is_not_possible_to_combine_out-of-plane_heat_transfer_with_surface-to-surface_radiation");

    }
}
