// Stand-in for the Zentaria host API: the base of a feature: its name, description and short name, and the host's
// defaults for each step that a feature may override.
package com.zentaria.applapi;

import com.zentaria.applapi.events.EventHandler;
import com.zentaria.applapi.events.FeatureEventBase;
import com.zentaria.model.analysis.IAnalysisOperation;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.SDimType;
import com.zentaria.model.automodeling.IAutoMeshSuggestion;
import com.zentaria.model.internal.ModelEntity;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.selections.ISelectionFilter;
import com.zentaria.util.license.LicenseType;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class ApplFeatureImpl implements IApplFeature, AppFeature, RefreshableFeature {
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

    /** A feature of a table's resource: its name, description and short name. */
    public ApplFeatureImpl(ResourceDataBase resource, AppContext context) {
        this(resource.name(), resource.descr(), resource.shortName(), context);
    }

    public ApplFeatureImpl(String name, String descr, String shortName, IApplMode mode) {
        this(name, descr, shortName, contextOf(mode));
    }

    public ApplFeatureImpl(String name, String descr, IApplMode mode) {
        this(name, descr, contextOf(mode));
    }

    public ApplFeatureImpl(ResourceDataBase resource, IApplMode mode) {
        this(resource, contextOf(mode));
    }

    /** The context of a physics interface as its features see it (null where it has none). */
    protected static AppContext contextOf(ApplMode mode) {
        return mode instanceof AppContext ? (AppContext) mode : null;
    }

    /** The context of a physics interface as the host hands it (null for an interface of no model). */
    protected static AppContext contextOf(IApplMode mode) {
        if (mode instanceof AppContext) {
            return (AppContext) mode;
        }
        return mode instanceof Physics ? ((Physics) mode).getApp() : null;
    }

    /** The context that the feature was created in. */
    protected AppContext getContext() {
        return context;
    }

    /** A feature whose name is its class's (the host's standard features). */
    protected ApplFeatureImpl(AppContext context) {
        this(null, null, null, context);
    }

    /** The feature of another type of the interface, as the host knows it (by its name where none is registered). */
    public ApplFeatureImpl getFeatureDescriptor(String type) {
        ApplFeatureImpl known = getContext() == null ? null : getContext().getFeature(type);
        return known != null ? known : new ApplFeatureImpl(type, type, type, getContext());
    }

    /** See getFeatureDescriptor (its other name). */
    public ApplFeatureImpl getFeatureInfo(String type) {
        return getFeatureDescriptor(type);
    }

    /** The feature's id (its name). */
    public String getApplFeatureId() {
        return getName();
    }

    public String getName() {
        return name != null ? name : getClass().getSimpleName();
    }

    /** The feature type's tag: its name (the id of the features and properties of this type). */
    public String getTag() {
        return getName();
    }

    public String getFeatureId() {
        return getName();
    }

    public String getFeatureName() {
        return getName();
    }

    public String getFeatureKey() {
        return getName();
    }

    public String getPropName() {
        return getName();
    }

    public String getPropertyName() {
        return getName();
    }

    public String propName() {
        return getName();
    }

    public String getDescr() {
        return descr;
    }

    public String getShortName() {
        return shortName != null ? shortName : getName();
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

    /** The feature's property definitions (material properties and their models): none by default. */
    public com.zentaria.applapi.util.PropertyDefinition[] getPropertyDefinitions() {
        return new com.zentaria.applapi.util.PropertyDefinition[0];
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

    /** Adds the feature's event hooks and listeners to the model's event manager; the host calls it on creation. */
    protected void addEventHooks(com.zentaria.model.internal.events.ModelEventManager eventManager, AppContext context,
            PhysicsFeature feature) {
    }

    protected FeatureEventBase[] createFeatureEvents(AppContext context, PhysicsFeature feature) {
        return new FeatureEventBase[0];
    }

    /** The kinds of space dimension the feature is for: all. */
    public SDimType[] getSupportedDims() {
        return SDimType.values();
    }

    protected ModelInputProvider[] getModelInputProviders() {
        return new ModelInputProvider[0];
    }

    /** No filter: the feature can be put on any entity of its dimension. */
    public ISelectionFilter getSelectionFilter(Physics physics, PhysicsFeature feature) {
        return null;
    }

    /** No suggestion for the automatic mesh. */
    public IAutoMeshSuggestion getAutoMeshSuggestion(PhysicsFeature feature, IApplMode mode) {
        return null;
    }

    /** Whether a study step solves for the field: every step solves for every field. */
    public boolean solveFor(IAnalysisOperation operation, IApplMode mode, ModelEntity field) {
        return true;
    }

    public StudyHandler createStudyHandler(StudyFeature study, PhysicsFeature feature, AppContext context) {
        return null;
    }

    public StudyExtension createStudyExtension(StudyFeature study, PhysicsFeature feature, AppContext context) {
        return null;
    }

    public EquationDisplay createEquationDisplay(StudyFeature study, PhysicsFeature feature, AppContext context) {
        return null;
    }

    public StudyHook createStudyHook(StudyFeature study, PhysicsFeature feature, AppContext context) {
        return null;
    }

    public FeatureEquation createSolver(StudyFeature study, PhysicsFeature feature, AppContext context) {
        return null;
    }

    public SolverSettings getSolverSettings(StudyFeature study, PhysicsFeature feature, AppContext context) {
        return null;
    }

    /** The spec that the feature's property steps declare for the property, or null. */
    public com.zentaria.model.param.ParamSpec getSpec(String name) {
        return declared().getSpec(name);
    }

    /** The names of the properties that the feature's property steps declare. */
    public String[] getParamNames() {
        return declared().getValues().keySet().toArray(new String[0]);
    }

    /** The properties (with their specs) that the feature's property steps declare. */
    private ParameterContainer declared() {
        ParameterContainer declared = new ParameterContainer();
        for (FeatureHook hook : getFeatureHooks()) {
            hook.defineParameters(new PropertyBuilder(declared), context);
        }
        return declared;
    }

    /** The dimensions of the entities that the feature can be put on. */
    public int[] getAllowedEDims(AppContext context, int version) {
        return getDimensions(context, version);
    }

    /** The feature's hooks and sub-features of the type (and theirs, where recursive). */
    public <T> T[] getChildren(Class<T> type, boolean recursive) {
        List<T> children = new ArrayList<>();
        for (FeatureHook hook : getFeatureHooks()) {
            if (type.isInstance(hook) && hook != this) {
                children.add(type.cast(hook));
            }
        }
        for (ApplFeatureImpl sub : getSubFeatures(context)) {
            if (type.isInstance(sub)) {
                children.add(type.cast(sub));
            }
            if (recursive) {
                children.addAll(java.util.Arrays.asList(sub.getChildren(type, true)));
            }
        }
        @SuppressWarnings("unchecked")
        T[] array = (T[]) Array.newInstance(type, children.size());
        return children.toArray(array);
    }

    /** Runs the property steps again on each feature of this type in the interface (after a change elsewhere). */
    public void refresh(AppContext context) {
        update(context, context.getModelApplMode());
    }

    /** Sets the defaults again on each feature of this type in the interface. */
    public void refreshDefaults(AppContext context) {
        for (ParameterContainer values : entities(context.getModelApplMode())) {
            for (FeatureHook hook : getFeatureHooks()) {
                hook.setDefaults(new PropertyBuilder(values), context);
            }
        }
    }

    public void refreshValues(AppContext context) {
        refreshDefaults(context);
    }

    /** Sets the allowed values again on each feature of this type in the interface. */
    public void refreshOptions(AppContext context) {
        for (ParameterContainer values : entities(context.getModelApplMode())) {
            for (FeatureHook hook : getFeatureHooks()) {
                hook.defineOptions(new PropertyBuilder(values), context);
            }
        }
    }

    public void refreshProperties(AppContext context) {
        refresh(context);
    }

    public void refreshSettings(AppContext context) {
        refresh(context);
    }

    public void update(AppContext context) {
        refresh(context);
    }

    /**
     * Runs the property steps again on each feature of this type in the interface: one builder a feature, each step on
     * all its hooks before the next (a hook's dependencies may name the properties that another hook declares).
     */
    public void update(AppContext context, Physics physics) {
        for (ParameterContainer values : entities(physics)) {
            PropertyBuilder builder = new PropertyBuilder(values);
            for (FeatureHook hook : getFeatureHooks()) {
                hook.defineParameters(builder, context);
            }
            builder.setSettingDefaults(true);
            for (FeatureHook hook : getFeatureHooks()) {
                hook.setDefaults(builder, context);
            }
            builder.setSettingDefaults(false);
            for (FeatureHook hook : getFeatureHooks()) {
                hook.defineOptions(builder, context);
            }
            for (FeatureHook hook : getFeatureHooks()) {
                hook.defineDependencies(builder, context);
            }
            for (FeatureHook hook : getFeatureHooks()) {
                hook.defineGroups(builder, context);
            }
        }
    }

    /** The entities of the interface that hold this type's values: its features of this type. */
    protected List<ParameterContainer> entities(Physics physics) {
        List<ParameterContainer> entities = new ArrayList<>();
        for (PhysicsFeature feature : physics.feature()) {
            if (feature.getApplfeatureID().equals(getName())) {
                entities.add(feature);
            }
        }
        return entities;
    }

    /** The features that overwrite this one unless a subclass says otherwise: none. */
    protected String[] defaultOverwrittenBy = new String[0];

    /** The feature's type name (its name). */
    public String getTypeName() {
        return name;
    }

    /** The helper features of a type that the feature holds: the stand-in holds none. */
    public List<Object> findFeatures(Class<?> type, boolean inherited) {
        return new ArrayList<>();
    }
}
