// Stand-in for the Zentaria host API: the base of a standard boundary feature named by its class; the steps are
// ApplFeatureImpl's, and it is a FeatureHook with the host's plain default for each step.
package com.zentaria.applapi.nodes;

import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;

public class BoundaryFeature extends ApplFeatureImpl implements FeatureHook {
    public BoundaryFeature(AppContext context) {
        super(context);
    }

    /** A boundary feature is on the boundaries. */
    @Override
    protected int[] getDimensions(AppContext context, int dim) {
        return new int[]{context.getSDimMax() - 1};
    }

    /** The host's standard boundary feature: its input (which of its settings it takes), in a group of its name. */
    public void defineParameters(PropertyBuilder builder, AppContext context) {
        builder.addParam(com.zentaria.physics.util.PhysicsDB.Res.x.name(), com.zentaria.physics.util.PhysicsDB.Res.x.descr());
    }

    /** The host's default for the other property steps: nothing of its own (the group aside). */
    public void setDefaults(PropertyBuilder builder, AppContext context) {
    }

    public void defineOptions(PropertyBuilder builder, AppContext context) {
    }

    public void defineDependencies(PropertyBuilder builder, AppContext context) {
    }

    public void defineGroups(PropertyBuilder builder, AppContext context) {
        builder.addGroup(getDescr(), new String[]{com.zentaria.physics.util.PhysicsDB.Res.x.name()});
    }

    /** A standard boundary feature named by its class is described by its name. */
    @Override
    public String getDescr() {
        return super.getDescr() != null ? super.getDescr() : getName();
    }
}
