// Stand-in for the Zentaria host API: how a variable is shown (plot, description, unit, quantity, group, scope).
package com.zentaria.model.applapi;

import com.zentaria.model.internal.Model;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;

public class VariableInfo {
    private boolean plot = true;
    private boolean fullScope;
    private boolean announce = true;
    private String description;
    private String unit;
    private IPhysicalQuantity id;
    private int dimension = -1;
    private boolean add;
    private boolean hide;
    private boolean src2dst;
    private String group;
    private String subApp;
    private boolean encrypt;
    private boolean rightHandSide;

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

    /** Whether the definition adds to the other definitions of the same variable rather than replacing them. */
    public VariableInfo add(boolean add) {
        this.add = add;
        return this;
    }

    public VariableInfo group(String group) {
        this.group = group;
        return this;
    }

    public VariableInfo setHide(boolean hide) {
        this.hide = hide;
        return this;
    }

    /** Whether the variable's definition is hidden from the user (shown encrypted). */
    public VariableInfo setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
        return this;
    }

    /** Whether the variable is a right-hand side (source) of its equation. */
    public VariableInfo rightHandSide(boolean rightHandSide) {
        this.rightHandSide = rightHandSide;
        return this;
    }

    public VariableInfo subApp(String subApp) {
        this.subApp = subApp;
        return this;
    }

    /** Whether a mapped contribution goes from the source to the destination side. */
    public VariableInfo src2dst(boolean src2dst) {
        VariableInfo copy = copy();
        copy.src2dst = src2dst;
        return copy;
    }

    /** The info of a constraint on a feature, described by its constraint reference. */
    public static VariableInfo constraint(String reference, PhysicsFeature feature) {
        return new VariableInfo().description(reference);
    }

    /** The info of a variable on the extended mesh of the model. */
    public static VariableInfo xmesh(Model model) {
        return new VariableInfo().useFullScope(true);
    }

    /** The info of an expression variable of a feature. */
    public static VariableInfo expression(PhysicsFeature feature) {
        return new VariableInfo();
    }

    public VariableInfo copy() {
        VariableInfo copy = new VariableInfo(dimension);
        copy.plot = plot;
        copy.fullScope = fullScope;
        copy.announce = announce;
        copy.description = description;
        copy.unit = unit;
        copy.id = id;
        copy.add = add;
        copy.hide = hide;
        copy.src2dst = src2dst;
        copy.group = group;
        copy.subApp = subApp;
        copy.encrypt = encrypt;
        copy.rightHandSide = rightHandSide;
        return copy;
    }

    /** Announces the variable to the given kind of consumer (particle tracing ...). */
    public VariableInfo announce(String consumer) {
        return announce(true);
    }

    /** The options of a variable with the shape functions given, defined by the feature. */
    public static VariableInfo shape(Object shape, PhysicsFeature feature) {
        return new VariableInfo();
    }

    /** Whether the variable is discontinuous across slits: the stand-in records nothing of it. */
    public VariableInfo useSlit(boolean slit) {
        return this;
    }
}
