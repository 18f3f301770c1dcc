/*
 * Contributes a heat source, scaled by a thickness-like variable, to the temperature equation. The
 * constructor passes fixed resource names to the base class, and the protected constructor lets
 * subclasses supply their own. The object returns itself as its own model, feature and physics
 * hook. defineParameters registers Qsh, and defineEquations later reads it back by name to build
 * the weak term d·Qsh·test(T) on the feature's selection. The feature applies on the context's
 * highest space dimension and requires the heat transfer license.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.OutOfPlaneHeatEquations;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

public class ShellHeatSourceFeature extends com.zentaria.applapi.ApplFeatureImpl implements ModelHook, FeatureHook, PhysicsHook {
    public ShellHeatSourceFeature(AppContext context) throws FlException {
        super(HeatDB.Res.ShellHeatSource.name(), HeatDB.Res.ShellHeatSource.descr(), HeatDB.Res.ShellHeatSource.shortName(), context);
    }

    /**
     * Lets a subclass reuse this behavior under a different name, description and short name.
     */
    protected ShellHeatSourceFeature(String name, String descr, String shortName, AppContext context) throws FlException {
        super(name, descr, shortName, context);
    }

    public int[] getDimensions(AppContext context, int index) {
        // Uses the context's highest space dimension itself, for example {3} when the maximum is
        // 3.
        return new int[]{context.getSDimMax()};
    }

    public ModelHook[] getModelHooks(PhysicsFeature physicsFeature, AppContext context) {
        return new ModelHook[]{this};
    }

    public IApplFeature.Type getType() {
        return IApplFeature.Type.CONTRIBUTING;
    }

    public PhysicsHook[] getPhysicsHooks(PhysicsFeature physicsFeature, AppContext context) {
        return new PhysicsHook[]{this};
    }

    public LicenseType[] licenseRequirements() {
        return new LicenseType[]{LicenseType.HEAT_TRANSFER};
    }

    protected FeatureHook[] getFeatureHooks() {
        // The returned array holds just this instance, so all of its property-builder callbacks
        // run on this object.
        Vector<FeatureHook> hooks = new Vector<FeatureHook>();
        hooks.add(this);
        return hooks.toArray(new FeatureHook[0]);
    }

    public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature parent) {
        // Requests the temperature dependent variable with no extra qualifiers.
        VariableRef temperatureVariable = model.getDependentVariable(PhysicalQuantityID.TEMPERATURE, new String[0]);
        // Qsh must have been registered by defineParameters; otherwise there is no feature
        // parameter with this name to resolve.
        Expression heatSourceVariable = model.getFeatureParameter(HeatDB.Var.Qsh.name(), parent);
        Expression volumetricSource = model.getVariable(HeatDB.Var.d);
        // The term is the product d·Qsh·test(T), added over the parent feature's selection. With d
        // = 0.01 and Qsh = 100, for example, the integrand is 1·test(T).
        model.addWeakExpression(volumetricSource.times(heatSourceVariable.times(temperatureVariable.test())), parent.selection(), new boolean[]{true});
    }

    /**
     * Does nothing after the equations are defined; the weak term above is the feature's entire
     * contribution.
     */
    public void finish(Appl2Model model, AppContext context, PhysicsFeature physicsFeature) {
    }

    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature physicsFeature) {
    }

    public void defineDependencies(PropertyBuilder pb, AppContext context) {
    }

    public void setDefaults(PropertyBuilder pb, AppContext context) {
    }

    public void defineGroups(PropertyBuilder pb, AppContext context) {
    }

    public void defineParameters(PropertyBuilder pb, AppContext context) {
        // Registers Qsh as the only user-editable quantity of this feature.
        pb.addVariable(HeatDB.Var.Qsh);
    }

    public void defineOptions(PropertyBuilder pb, AppContext context) {
    }

    public EquationDisplay createEquationDisplay(StudyFeature studyFeature, PhysicsFeature physicsFeature, AppContext appContext) {
        // The display is built from the study feature and context, with fixed flags.
        return new OutOfPlaneHeatEquations(appContext, studyFeature, false, true, false);
    }
}
