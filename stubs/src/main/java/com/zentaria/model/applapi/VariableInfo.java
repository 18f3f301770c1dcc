// Stand-in for the Zentaria host API: how a variable is shown (plot, description, unit, quantity, group, scope).
package com.zentaria.model.applapi;

import com.zentaria.model.internal.physics.IPhysicalQuantity;

public class VariableInfo {
    private boolean plot = true;
    private boolean fullScope;
    private boolean announce = true;
    private String description;
    private String unit;
    private IPhysicalQuantity id;
    private int dimension = -1;

    public VariableInfo() {
    }

    public VariableInfo(int dimension) {
        this.dimension = dimension;
    }

    public VariableInfo doPlot(boolean plot) {
        this.plot = plot;
        return this;
    }

    public VariableInfo useFullScope(boolean fullScope) {
        this.fullScope = fullScope;
        return this;
    }

    public VariableInfo announce(boolean announce) {
        this.announce = announce;
        return this;
    }

    public VariableInfo description(String description) {
        this.description = description;
        return this;
    }

    public VariableInfo unit(String unit) {
        this.unit = unit;
        return this;
    }

    public VariableInfo id(IPhysicalQuantity id) {
        this.id = id;
        return this;
    }

    public VariableInfo copy() {
        VariableInfo copy = new VariableInfo(dimension);
        copy.plot = plot;
        copy.fullScope = fullScope;
        copy.announce = announce;
        copy.description = description;
        copy.unit = unit;
        copy.id = id;
        return copy;
    }
}
