// Stand-in for the Zentaria host API: the resources (property names and descriptions) of the optimization features.
package com.zentaria.physics.opt;

import com.zentaria.model.applapi.ResourceDataBase;

public class OptDB {
    private OptDB() {
    }

    public enum Res implements ResourceDataBase {
        x("Filename"), y("Parameter_names"), z("Parameter_values"), dataSection("Data"), parameterSection("Parameters");

        private final String descr;

        Res(String descr) {
            this.descr = descr;
        }

        public String descr() {
            return descr;
        }

        public String shortName() {
            return name();
        }
    }
}
