// Stand-in for the Zentaria host API: the host's own table of shared variables and resources.
package com.zentaria.physics.util;

import com.zentaria.model.applapi.DataBase;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.param.ParamSpec;

public class PhysicsDB extends DataBase {
    public enum Var implements VariableDataBase {
        F("Molar_mass"), W("Neighbour_value"), j("Heat_capacity_at_constant_pressure"), v("Ratio_of_specific_heats"),
        G("Mass_flux"), ac("Speed_of_sound"), ad("Adiabatic_index"), p("Pressure"), modelTemperature("Temperature");

        Var(String descr) {
            getDataBase(this).add(this, descr, name());
        }

        public String descr() { return getDescr(this); }
        public String symbol() { return getSymbol(this); }
        public int[] size() { return getSize(this); }
        public IPhysicalQuantity id() { return getID(this); }
        public ParamSpec spec() { return getSpec(this); }
        public String matName() { return getMatName(this); }
        public int[] dimension() { return getDimension(this); }
        public String unit() { return getUnit(this); }
    }

    public enum Res implements ResourceDataBase {
        q("Type"), x("Input"), p("Pressure"), o("Output"), w("Weight"), s("Setting"), y("Value"), t("Type"),
        O("Overwrite");

        Res(String descr) {
            getDataBase(this).add(this, descr);
        }

        public String descr() { return getDescr(this); }
        public String shortName() { return getShortName(this); }
    }
}
