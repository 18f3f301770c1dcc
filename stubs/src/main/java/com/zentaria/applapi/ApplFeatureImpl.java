// Stand-in for the Zentaria host API: the base of a feature: its name, description and short name, and the host's
// defaults for each step that a feature may override.
package com.zentaria.applapi;

import com.zentaria.applapi.events.EventHandler;
import com.zentaria.applapi.events.FeatureEventBase;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.util.license.LicenseType;

public class ApplFeatureImpl implements IApplFeature {
    private final String name;
    private final String descr;
    private final String shortName;
    private final AppContext context;

    public ApplFeatureImpl(String name, String descr, String shortName, AppContext context) {
        this.name = name;
        this.descr = descr;
        this.shortName = shortName;
        this.context = context;
    }

    public ApplFeatureImpl(String name, String descr, AppContext context) {
        this(name, descr, name, context);
    }

    public String getName() {
        return name;
    }

    public String getDescr() {
        return descr;
    }

    public String getShortName() {
        return shortName;
    }

    public IApplFeature.Type getType() {
        return IApplFeature.Type.CONTRIBUTING;
    }

    public LicenseType[] licenseRequirements() {
        return new LicenseType[0];
    }

    protected int[] getDimensions(AppContext context, int version) {
        return new int[]{context.getSDimMax()};
    }

    /** The kinds of entity that the feature can be put on, for entities of that dimension. */
    public DomainType[] getDomainTypes(int dim, AppContext context) {
        return new DomainType[]{DomainType.DEFAULT};
    }

    public boolean isApplicable(Physics physics, ParameterContainer container) {
        return true;
    }

    public String[] getOverwrittenBy(IApplMode mode, int dim) {
        return new String[0];
    }

    public String[] getOverwrites(IApplMode mode, int dim) {
        return new String[0];
    }

    /** The feature itself where it is a FeatureHook. */
    protected FeatureHook[] getFeatureHooks() {
        return this instanceof FeatureHook ? new FeatureHook[]{(FeatureHook) this} : new FeatureHook[0];
    }

    public ApplFeatureImpl[] getSubFeatures(AppContext context) {
        return new ApplFeatureImpl[0];
    }

    public void postCreateInit(PhysicsFeature feature) {
    }

    public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
        return new ModelHook[0];
    }

    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) {
        return new PhysicsHook[0];
    }

    protected EventHandler[] getEventHandlers(AppContext context, PhysicsFeature feature) {
        return createFeatureEvents(context, feature);
    }

    protected FeatureEventBase[] createFeatureEvents(AppContext context, PhysicsFeature feature) {
        return new FeatureEventBase[0];
    }
}
