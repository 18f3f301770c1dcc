// Stand-in for the Zentaria host API: the default plot of a feature: the variable plotted and its description.
package com.zentaria.applapi;

public class PlotSettings {
    private final String variable;
    private final String descr;

    public PlotSettings(String variable, String descr) {
        this.variable = variable;
        this.descr = descr;
    }

    public String getVariable() {
        return variable;
    }

    public String getDescr() {
        return descr;
    }
}
