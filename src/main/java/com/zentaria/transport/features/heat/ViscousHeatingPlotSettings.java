package com.zentaria.transport.features.heat;

import com.zentaria.applapi.PlotSettings;
import com.zentaria.transport.util.HeatDB;

/** Default plot of the viscous heating feature: its heat source visc_heat. */
public class ViscousHeatingPlotSettings extends PlotSettings {

    public ViscousHeatingPlotSettings() {
        super(HeatDB.Var.visc_heat.name(), HeatDB.Var.visc_heat.descr());
    }
}
