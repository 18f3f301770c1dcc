// Stand-in for the Zentaria host API: the base of a periodic condition on pairs of source and destination boundaries:
// the mapping operators between them and expressions mapped across; its own steps add nothing.
package com.zentaria.applapi.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicsFeature;

public class PeriodicConditionFeature extends ApplFeatureImpl implements FeatureHook, PhysicsHook, ModelHook {
    private final FrameType frame;
    /** The frame of the mapped fields. */
    protected final FrameType frameType;

    public PeriodicConditionFeature(AppContext context, ResourceDataBase resource, FrameType frame) {
        super(resource, context);
        this.frame = frame;
        this.frameType = frame;
    }

    public FrameType getFrameType() {
        return frame;
    }

    /** The name of the operator that maps source values to the destination (or back). */
    public String getMappingOperator(PhysicsFeature feature, boolean toDestination) {
        return (toDestination ? "src2dst_" : "dst2src_") + feature.tag();
    }

    /** The destination boundaries: the feature's boundaries in the stand-in, which has no pairs of its own. */
    public Selection getDestinationSelection(PhysicsFeature feature) {
        return feature.selection();
    }

    /** The source boundaries: the feature's boundaries in the stand-in. */
    public Selection getSourceSelection(PhysicsFeature feature) {
        return feature.selection();
    }

    /** The expression of the source, as the destination sees it. */
    public Expression destinationExpression(AppContext context, PhysicsFeature feature, Expression expression) {
        return expression.apply(getMappingOperator(feature, true));
    }

    /** The expression of the destination, as the source sees it. */
    public Expression sourceExpression(AppContext context, PhysicsFeature feature, Expression expression) {
        return expression.apply(getMappingOperator(feature, false));
    }

    public Expression destinationFlux(AppContext context, PhysicsFeature feature, Expression flux) {
        return destinationExpression(context, feature, flux);
    }

    public Expression sourceFlux(AppContext context, PhysicsFeature feature, Expression flux) {
        return sourceExpression(context, feature, flux);
    }

    /** The host's periodic condition declares its input (the kind of periodicity); subclasses add their own. */
    public void defineParameters(PropertyBuilder builder, AppContext context) {
        builder.addParam(com.zentaria.physics.util.PhysicsDB.Res.x.name(), com.zentaria.physics.util.PhysicsDB.Res.x.descr());
    }

    public void setDefaults(PropertyBuilder builder, AppContext context) {
    }

    public void defineOptions(PropertyBuilder builder, AppContext context) {
    }

    public void defineDependencies(PropertyBuilder builder, AppContext context) {
    }

    public void defineGroups(PropertyBuilder builder, AppContext context) {
    }

    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
    }

    public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
    }

    public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {
    }

    /** The fields the periodic condition maps; subclasses name them. */
    protected String[] getDependentFieldNames(com.zentaria.model.internal.physics.Physics physics) {
        return new String[0];
    }

    /** The feature is its own hook: its variables and its equations. */
    public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
        return new ModelHook[] { this };
    }

    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) {
        return new PhysicsHook[] { this };
    }
}
