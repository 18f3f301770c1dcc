// Stand-in for the Zentaria host API: the settings of one segregated variable group; records its variables, step and linear settings.
package com.zentaria.model.automodeling;

import com.zentaria.nativeutil.properties.PropertyGroup;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

public class VarGrpNLSettings {
    private final String[] variables;
    private PropertyGroup segStepSettings;
    private final Map<IAutoSolverSuggestion.LinType, IAutoSolverSuggestion.LinSetting> linSettings =
            new EnumMap<>(IAutoSolverSuggestion.LinType.class);

    public VarGrpNLSettings(String[] variables) {
        this.variables = variables.clone();
    }

    public void setSegStepSettings(PropertyGroup settings) {
        this.segStepSettings = settings;
    }

    public void setLinSettings(IAutoSolverSuggestion.LinType type, IAutoSolverSuggestion.LinSetting setting) {
        linSettings.put(type, setting);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("variables ").append(Arrays.toString(variables));
        if (segStepSettings != null)
            sb.append("\n    step: ").append(segStepSettings);
        for (Map.Entry<IAutoSolverSuggestion.LinType, IAutoSolverSuggestion.LinSetting> e : linSettings.entrySet())
            sb.append("\n    linear ").append(e.getKey()).append(": ").append(e.getValue());
        return sb.toString();
    }
}
