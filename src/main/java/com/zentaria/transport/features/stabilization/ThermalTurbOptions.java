/*
 * Replaces the inherited heat turbulence settings with three properties: a thermal turbulence type
 * and the two choices it selects between, KaysCrawford and UserDefPrt.
 */
package com.zentaria.transport.features.stabilization;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.transport.features.heat.HeatTurbulenceSettings;
import com.zentaria.transport.util.HeatDB.Res;

public class ThermalTurbOptions extends HeatTurbulenceSettings
{
    public ThermalTurbOptions(final AppContext appContext) {
        super(appContext);
    }
    
    @Override
    public void defineParameters(final PropertyBuilder propertyBuilder, final AppContext appContext) {
        propertyBuilder.addProperty(Res.ThermalTurbType.name(), Res.ThermalTurbType.descr());
        propertyBuilder.addProperty(Res.KaysCrawford.name(), Res.KaysCrawford.descr());
        propertyBuilder.addProperty(Res.UserDefPrt.name(), Res.UserDefPrt.descr());
    }
    
    @Override
    public void defineOptions(final PropertyBuilder propertyBuilder, final AppContext appContext) {
        // The options are given as resource entries in list order, KaysCrawford first.
        propertyBuilder.setOptions(Res.ThermalTurbType.name(), new ResourceDataBase[] { Res.KaysCrawford, Res.UserDefPrt });
    }
}
