// Stand-in for the Zentaria host API: a solver suggestion; names the kinds of linear and nonlinear settings and holds one linear setting.
package com.zentaria.model.automodeling;

import com.zentaria.nativeutil.properties.PropertyGroup;

public interface IAutoSolverSuggestion {

    /** The parts of a linear solver that a setting is for. */
    enum LinType {
        main, coarse, presmooth, postsmooth, prefun
    }

    /** The kinds of nonlinear solver that a setting is for. */
    enum NlinType {
        segregated, fullycoupled
    }

    /** A linear solver setting: the solver's name and its settings. */
    class LinSetting {
        private final String name;
        private final PropertyGroup settings;

        public LinSetting(String name, PropertyGroup settings) {
            this.name = name;
            this.settings = settings;
        }

        @Override
        public String toString() {
            return name + " " + settings;
        }
    }
}
