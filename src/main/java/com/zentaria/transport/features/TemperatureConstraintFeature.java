/*
 * Defines a boundary feature that pins temperature to a user value T0. It acts on entities two
 * dimensions below the geometry. It is exclusive, and it registers itself as its only feature,
 * model and physics hook. The T0 input defaults to room temperature. defineVariables turns the
 * entered text into the T0 variable, and defineEquations then constrains the temperature dependent
 * variable minus that variable to zero.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.license.LicenseType;

/** Prescribed temperature T = T0 on the edges (3D) or points (2D) of a highly conductive layer. */
public class TemperatureConstraintFeature extends ApplFeatureImpl implements FeatureHook, ModelHook, PhysicsHook {

    public TemperatureConstraintFeature(AppContext context, HeatDB.Res type) {
        super(type.name(), type.descr(), type.shortName(), context);
    }

    public int[] getDimensions(AppContext context, int dim) {
        // This works out to dimension 1 (edges) for 3D geometry and 0 (points) for 2D.
        return new int[] { context.getSDimMax() - 2 };
    }

    public IApplFeature.Type getType() {
        // Being exclusive, the feature takes over its selection from other features of the same
        // kind.
        return IApplFeature.Type.EXCLUSIVE;
    }

    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[] { this };
    }

    public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
        return new ModelHook[] { this };
    }

    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) {
        return new PhysicsHook[] { this };
    }

    public void defineDependencies(PropertyBuilder builder, AppContext context) {
    }

    public void setDefaults(PropertyBuilder builder, AppContext context) {
        // This default equals 20 °C, written with explicit kelvin units.
        builder.setDefault(HeatDB.Var.T0.name(), "293.15[K]");
    }

    public void defineGroups(PropertyBuilder builder, AppContext context) {
    }

    public void defineParameters(PropertyBuilder builder, AppContext context) {
        builder.addInput(HeatDB.Var.T0);
    }

    public void defineOptions(PropertyBuilder builder, AppContext context) {
    }

    public void defineVariables(Appl2Model api, AppContext context, PhysicsFeature feature) {
        // The expression is taken as typed, so units and references are resolved by the model
        // expression parser.
        Expression T0 = new Expression(feature.getString(HeatDB.Var.T0.name()));
        api.defineVariable(HeatDB.Var.T0, T0, feature.selection());
    }

    public void defineEquations(Appl2Model api, AppContext context, PhysicsFeature feature) {
        // The constraint refers to the T0 variable by name. Because of that, defineVariables must
        // have defined it on the same selection.
        VariableRef T = api.dependentVariable(PhysicalQuantityID.TEMPERATURE);

        // T - T0 = 0 on the selection
        api.addConstraint(T.minus(api.variable(HeatDB.Var.T0)), feature.selection(), new boolean[0]);
    }

    public void finish(Appl2Model api, AppContext context, PhysicsFeature feature) {
    }

    public LicenseType[] licenseRequirements() {
        // Adding this feature requires the heat transfer license.
        return new LicenseType[] { LicenseType.HEAT_TRANSFER };
    }
}
