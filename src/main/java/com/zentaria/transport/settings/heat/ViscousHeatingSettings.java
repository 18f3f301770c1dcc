/*
 * Declares the inputs of viscous heating and when they apply. The constructor flag useTransportVar
 * is fixed for the object's life and decides whether the swirl flow checkbox and u_phi exist at
 * all. defineDependencies, setDefaults and defineParameters each test it the same way, so a change
 * to one of them must be mirrored in the others.
 */
package com.zentaria.transport.settings.heat;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.SettingsDefinition;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.TransportDB;

/**
 * Settings of the viscous heating: the turbulent viscosity muT where the flow's turbulence model type is RANS,
 * and, unless the flow interface gives the viscosity, the swirl flow option with its azimuthal velocity u_phi.
 */
public class ViscousHeatingSettings implements SettingsDefinition {

    private boolean useTransportVar;

    public ViscousHeatingSettings(boolean useTransportVar) {
        this.useTransportVar = useTransportVar;
    }

    public void defineDependencies(PropertyBuilder builder, AppContext context) {
        builder.dependsOn(context, TransportDB.Res.TurbulenceProperty.name(), TransportDB.Var.muT.name(), TransportDB.Res.TurbulenceModelType.name(), new String[]{TransportDB.Res.RANS.name()}, false);
        if (!useTransportVar) {
            // u_phi is shown only while the SwirlFlow checkbox holds "1", the same string form
            // that setDefaults uses.
            builder.addVisibilityCondition(HeatDB.Var.u_phi.name(), TransportDB.Res.SwirlFlow.name(), new String[]{"1"}, false);
        }
    }

    public void setDefaults(PropertyBuilder builder, AppContext context) {
        if (!useTransportVar) {
            // Starting SwirlFlow at "0" leaves the checkbox off, so u_phi starts hidden.
            builder.setDefault(TransportDB.Res.SwirlFlow.name(), "0");
            builder.setDefault(HeatDB.Var.u_phi.name(), "0[m/s]");
        }
    }

    public void defineGroups(PropertyBuilder builder, AppContext context) {
    }

    public void defineParameters(PropertyBuilder builder, AppContext context) {
        // muT is added whatever the flag is; only its dependency on the RANS model type limits it.
        builder.addInput(TransportDB.Var.muT);
        if (!useTransportVar) {
            builder.addCheckBox(TransportDB.Res.SwirlFlow.name(), new BooleanSpec(TransportDB.Res.SwirlFlow.descr()));
            builder.addInput(HeatDB.Var.u_phi);
        }
    }

    public void defineOptions(PropertyBuilder builder, AppContext context) {
    }
}
