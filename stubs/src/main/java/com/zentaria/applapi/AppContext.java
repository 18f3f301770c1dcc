// Stand-in for the Zentaria host API: what the host tells a feature about the model it is in: space dimension, frames,
// the physics interface and its properties, fields, and the launcher's settings.
package com.zentaria.applapi;

import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.model.analysis.IAnalysisOperation;
import com.zentaria.model.applapi.IDiscretizationInfo;
import com.zentaria.model.internal.Frame;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.Model;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsField;
import com.zentaria.model.internal.physics.PhysicsProp;

import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.SDimType;

import java.util.LinkedHashMap;
import java.util.Map;

public class AppContext implements ApplMode, IApplMode {
    private final Physics physics;
    private final int sdim;
    private final boolean axisymmetric;
    private final Map<String, String> settings;
    private final Map<String, Object> props = new LinkedHashMap<>();
    private final Map<String, ApplFeatureImpl> features = new LinkedHashMap<>();
    private final Map<Integer, String> defaultFeatures = new LinkedHashMap<>();
    private boolean multiphysicsEventsMuted;
    private int sdimMax;

    public AppContext(Physics physics, int sdim, boolean axisymmetric, Map<String, String> settings) {
        this.physics = physics;
        this.sdim = sdim;
        this.sdimMax = sdim;
        this.axisymmetric = axisymmetric;
        this.settings = settings;
    }

    /** A setting of the model given to the launcher (study type, order ...), or null. */
    public String getPropertyValue(String name) {
        return settings.get(name);
    }

    /** The highest dimension of the equations: the interface's (the space dimension), or the film's (setFilm). */
    public int getSDimMax() {
        return sdimMax;
    }

    /**
     * The launcher's: while the hooks of a feature on a film and of its sub-features define their equations, the film
     * is their highest dimension, as in a shell interface on boundaries (dim; -1 gives the space dimension again).
     */
    public void setFilm(int dim) {
        sdimMax = dim < 0 ? sdim : dim;
    }

    /** Space dimension of the geometry (the interface's too, but on a film). */
    public int getNSDims() {
        return sdim;
    }

    public boolean isAxisymmetric() {
        return axisymmetric;
    }

    public SpaceDim getSDim(FrameType frame) {
        return new SpaceDim(sdim, axisymmetric);
    }

    public Frame getFrame(FrameType frame) {
        return new Frame(frame);
    }

    public Model getModel() {
        return physics.getModel();
    }

    public Physics getModelApplMode() {
        return physics;
    }

    /** Registers the plug-in object that implements a property of the interface. */
    public void addProp(String name, Object prop) {
        props.put(name, prop);
    }

    /** The plug-in object of a property of the interface, or null. */
    public Object getProp(String name) {
        return props.get(name);
    }

    public boolean hasProp(String name) {
        return props.containsKey(name);
    }

    public PhysicsProp getModelApplProp(String name) {
        return physics.prop(name);
    }

    public String[] getFieldTags() {
        String[] tags = new String[physics.field().size()];
        for (int i = 0; i < tags.length; i++) {
            tags[i] = physics.field().get(i).field();
        }
        return tags;
    }

    public String[] getFieldIDs() {
        String[] ids = new String[physics.field().size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = physics.field().get(i).getApplfieldID();
        }
        return ids;
    }

    /** The field of the interface with that tag or field id. */
    public PhysicsField getPhysicsField(String tagOrId) {
        for (PhysicsField field : physics.field()) {
            if (field.field().equals(tagOrId) || field.getApplfieldID().equals(tagOrId)) {
                return field;
            }
        }
        return null;
    }

    private IAnalysisOperation equationForm;

    /** The study step whose equation form the model is built for (the launcher's study step, where it sets one). */
    public IAnalysisOperation getEquationFormOperation() {
        return equationForm;
    }

    public void setEquationFormOperation(IAnalysisOperation operation) {
        equationForm = operation;
    }

    /**
     * The discretization of a field (or of the interface's fields, for null): the host's Lagrange elements, linear
     * unless the launcher's setting "level" says otherwise.
     */
    public IDiscretizationInfo getDiscretizationInfo(Object field) {
        return new CommonDiscretizationInfo(settings.getOrDefault("level", CommonDiscretizationInfo.Levels.LINEAR)) {
            public String getParameterName() {
                return com.zentaria.applapi.variables.VariableDB.ApiRes.ax.name();
            }
        };
    }

    /** The frame that the model is set up in: the launcher's setting "frame" (spatial by default). */
    public FrameType getSelectedFrameType() {
        return FrameType.valueOf(settings.getOrDefault("frame", FrameType.spatial.name()));
    }

    /** The kind of space dimension of the model. */
    public SDimType getSDimType() {
        return SDimType.of(sdim, axisymmetric);
    }

    /** The id of the interface (the context stands for its interface). */
    public String getApplmodeID() {
        return physics.getApplmodeID();
    }

    public ApplModeID getApplModeID() {
        return new ApplModeID(physics.getApplmodeID());
    }

    /** The field of the interface with that field id (or tag). */
    public PhysicsField getApplField(String id) {
        return getPhysicsField(id);
    }

    /** Description key of the interface: its id. */
    public String getDescr() {
        return physics.getApplmodeID();
    }

    /** Whether events that would update the other interfaces of a multiphysics coupling are muted. */
    public boolean muteMultiphysicsEvents() {
        return multiphysicsEventsMuted;
    }

    /** Mutes or unmutes those events; gives back whether they were muted. */
    public boolean muteMultiphysicsEvents(boolean mute) {
        boolean before = multiphysicsEventsMuted;
        multiphysicsEventsMuted = mute;
        return before;
    }

    /** Registers the plug-in object of a feature of the interface. */
    private java.util.function.Consumer<com.zentaria.model.internal.physics.PhysicsFeature> featureInitializer;

    /** How the host initializes a feature that the plug-in creates by type: the launcher sets it. */
    public void setFeatureInitializer(java.util.function.Consumer<com.zentaria.model.internal.physics.PhysicsFeature> initializer) {
        this.featureInitializer = initializer;
    }

    /** Declares the properties and defaults of a feature created by type, as the feature class of that type does. */
    public void initializeFeature(com.zentaria.model.internal.physics.PhysicsFeature feature) {
        if (featureInitializer != null) {
            featureInitializer.accept(feature);
        }
    }

    public void addFeature(String name, ApplFeatureImpl feature) {
        features.put(name, feature);
    }

    /** How the host finds the plug-in's feature of a type that the interface offers (the launcher sets it). */
    private java.util.function.Function<String, ApplFeatureImpl> featureTypes;

    public void setFeatureTypes(java.util.function.Function<String, ApplFeatureImpl> featureTypes) {
        this.featureTypes = featureTypes;
    }

    /** The plug-in object of a feature of the interface, else of a feature type that the interface offers, or null. */
    @SuppressWarnings("unchecked")
    public <T extends ApplFeatureImpl> T getFeature(String name) {
        ApplFeatureImpl feature = features.get(name);
        return (T) (feature == null && featureTypes != null ? featureTypes.apply(name) : feature);
    }

    public boolean hasFeature(String name) {
        return features.containsKey(name);
    }

    public String[] getFeatureNames() {
        return features.keySet().toArray(new String[0]);
    }

    public String[] getPropNames() {
        return props.keySet().toArray(new String[0]);
    }

    /** Makes the new feature the default on entities of the dimension where the old one was (or none is). */
    public void replaceDefaultFeature(Physics physics, int dim, String oldFeature, String newFeature) {
        String current = defaultFeatures.get(dim);
        if (current == null || current.equals(oldFeature)) {
            defaultFeatures.put(dim, newFeature);
        }
    }

    /** The default feature on entities of the dimension, or null. */
    public String getDefaultFeature(int dim) {
        return defaultFeatures.get(dim);
    }
}
