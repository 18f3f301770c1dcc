/*
 * Defines a feature that exposes one caller-supplied variable as a parameter and contributes no
 * equations of its own. The constructor fixes everything that varies: the variable, its default
 * value, the activation condition, the licenses and the one supported space dimension. The builder
 * callbacks then read those fields, so setDefaults and defineParameters both register under the
 * variable's name. The feature returns itself as its only feature hook and physics hook, and
 * returns no model hooks.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.ActivationCondition;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.SDimType;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.license.LicenseType;

public class ChangeEffectiveThicknessFeature extends com.zentaria.applapi.ApplFeatureImpl implements FeatureHook, PhysicsHook {
    private VariableDataBase variables;
    /**
     * Starts null and is replaced by whatever the constructor receives, so getActivationCondition
     * returns the caller's value, null included.
     */
    private ActivationCondition activationCondition = null;
    private String propertyValue;
    /**
     * The constructor overwrites this empty array with the caller's array, and licenseRequirements
     * returns that array as given.
     */
    private LicenseType[] licenses = new LicenseType[0];
    private SDimType dimType;

    public ChangeEffectiveThicknessFeature(VariableDataBase vdb, AppContext context, ActivationCondition condition, LicenseType[] license, SDimType d, String ... p) {
        super(HeatDB.Res.ChangeEffectiveThickness.name(), HeatDB.Res.ChangeEffectiveThickness.descr(), HeatDB.Res.ChangeEffectiveThickness.shortName(), context);
        this.variables = vdb;
        // Only the first varargs value is used and any further ones are ignored. With no extra
        // argument the default becomes "1"; passing "0.5", "2" gives "0.5".
        this.propertyValue = p.length > 0 ? p[0] : "1";
        this.activationCondition = condition;
        this.licenses = license;
        this.dimType = d;
    }

    public ModelHook[] getModelHooks(PhysicsFeature physicsFeature, AppContext context) {
        // Returning an empty array means no model hook adds equations or variables for this
        // feature.
        return new ModelHook[0];
    }

    public PhysicsHook[] getPhysicsHooks(PhysicsFeature physicsFeature, AppContext context) {
        return new PhysicsHook[]{this};
    }

    public int[] getDimensions(AppContext context, int index) {
        // Uses one dimension below the context maximum, so a maximum of 3 gives {2} and a maximum
        // of 2 gives {1}.
        return new int[]{context.getSDimMax() - 1};
    }

    public IApplFeature.Type getType() {
        return IApplFeature.Type.EXCLUSIVE;
    }

    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[]{this};
    }

    public void defineDependencies(PropertyBuilder pb, AppContext context) {
    }

    public void setDefaults(PropertyBuilder pb, AppContext context) {
        // The default is keyed by the variable's name, which is the same key defineParameters
        // registers.
        pb.setDefault(this.variables.name(), this.propertyValue);
    }

    public void defineGroups(PropertyBuilder pb, AppContext context) {
    }

    public void defineParameters(PropertyBuilder pb, AppContext context) {
        pb.addVariable(this.variables);
    }

    public void defineOptions(PropertyBuilder pb, AppContext context) {
    }

    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature parent) {
        // The returned expression is not used here.
        model.getFeatureVariable(this.variables.name(), parent, model.getFrame());
    }

    public SDimType[] getSupportedDims() {
        return new SDimType[]{this.dimType};
    }

    @Override
    public String[] getOverwrittenBy(IApplMode parent, int index) {
        // The only name reported is the variable this feature exposes.
        return new String[]{this.variables.name()};
    }

    public ActivationCondition getActivationCondition() {
        return this.activationCondition;
    }

    public LicenseType[] licenseRequirements() {
        return this.licenses;
    }
}
