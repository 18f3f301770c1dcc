// Stand-in for the Zentaria host API: a suggested solver configuration; records each group of settings the plug-in sets and gives it back.
package com.zentaria.model.automodeling;

import com.zentaria.nativeutil.properties.PropertyGroup;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the solver setting groups a plug-in sets, each set replacing the last of its kind; time,
 * nonlinear and segregated-group settings read back as null when unset, while linear, step and
 * lower-limit settings appear only in toString, which lists whatever is set.
 */
public class AutoSolverSuggestion implements IAutoSolverSuggestion {
    private PropertyGroup timeSettings;
    private PropertyGroup lowerLimitSettings;
    private PropertyGroup segStepSettings;
    private VarGrpNLSettings[] segGroups;
    private final Map<NlinType, PropertyGroup> nlinSettings = new EnumMap<>(NlinType.class);
    private final Map<LinType, LinSetting> linSettings = new EnumMap<>(LinType.class);

    public AutoSolverSuggestion() {
    }

    public PropertyGroup getTimeSettings() {
        return timeSettings;
    }

    public void setTimeSettings(PropertyGroup settings) {
        this.timeSettings = settings;
    }

    public void setLowerLimitSettings(PropertyGroup settings) {
        this.lowerLimitSettings = settings;
    }

    public void setSegStepSettings(PropertyGroup settings) {
        this.segStepSettings = settings;
    }

    /** The nonlinear settings of that kind, or null when none were set. */
    public PropertyGroup getNlinSettings(NlinType type) {
        return nlinSettings.get(type);
    }

    public void setNlinSsettings(NlinType type, PropertyGroup settings) {
        nlinSettings.put(type, settings);
    }

    public void setLinSettings(LinType type, LinSetting setting) {
        linSettings.put(type, setting);
    }

    /** The segregated variable groups, or null when none were set. */
    public VarGrpNLSettings[] getSegGroups() {
        return segGroups;
    }

    public void setVarGrpSolverSettings(VarGrpNLSettings[] groups) {
        this.segGroups = groups;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("solver suggestion");
        if (timeSettings != null)
            sb.append("\n  time: ").append(timeSettings);
        for (Map.Entry<NlinType, PropertyGroup> e : nlinSettings.entrySet())
            sb.append("\n  nonlinear ").append(e.getKey()).append(": ").append(e.getValue());
        for (Map.Entry<LinType, LinSetting> e : linSettings.entrySet())
            sb.append("\n  linear ").append(e.getKey()).append(": ").append(e.getValue());
        if (segStepSettings != null)
            sb.append("\n  step: ").append(segStepSettings);
        if (lowerLimitSettings != null)
            sb.append("\n  lower limits: ").append(lowerLimitSettings);
        if (segGroups != null)
            for (int i = 0; i < segGroups.length; i++)
                sb.append("\n  group ").append(i + 1).append(": ").append(segGroups[i]);
        return sb.toString();
    }
}
