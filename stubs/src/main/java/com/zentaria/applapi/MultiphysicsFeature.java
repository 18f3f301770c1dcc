// Stand-in for the Zentaria host API: the base of a feature of a multiphysics interface, made of features of the
// interfaces it couples, whose type, dimensions, initialization and hooks it takes (a subclass may adjust the hooks).
package com.zentaria.applapi;

import com.zentaria.applapi.events.EventHandler;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.physics.PhysicsFeature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultiphysicsFeature extends ApplFeatureImpl {
    private final ApplFeatureImpl[] features;

    public MultiphysicsFeature(ResourceDataBase resource, MultiphysicsMode mode, ApplFeatureImpl[] features) {
        super(resource, mode);
        this.features = features.clone();
    }

    @Override
    public IApplFeature.Type getType() {
        return features[0].getType();
    }

    @Override
    protected int[] getDimensions(AppContext context, int version) {
        return features[0].getDimensions(context, version);
    }

    @Override
    public DomainType[] getDomainTypes(int dim, AppContext context) {
        return features[0].getDomainTypes(dim, context);
    }

    @Override
    protected FeatureHook[] getFeatureHooks() {
        List<FeatureHook> hooks = new ArrayList<>();
        for (ApplFeatureImpl feature : features) {
            hooks.addAll(Arrays.asList(feature.getFeatureHooks()));
        }
        adjustFeatureHooks(hooks);
        return hooks.toArray(new FeatureHook[0]);
    }

    @Override
    public com.zentaria.applapi.util.PropertyDefinition[] getPropertyDefinitions() {
        List<com.zentaria.applapi.util.PropertyDefinition> definitions = new ArrayList<>();
        for (ApplFeatureImpl feature : features) {
            definitions.addAll(Arrays.asList(feature.getPropertyDefinitions()));
        }
        return definitions.toArray(new com.zentaria.applapi.util.PropertyDefinition[0]);
    }

    /** Adjusts the feature hooks taken from the features (none by default). */
    protected void adjustFeatureHooks(List<FeatureHook> featureHooks) {
    }

    @Override
    public void postCreateInit(PhysicsFeature feature) {
        for (ApplFeatureImpl each : features) {
            each.postCreateInit(feature);
        }
    }

    @Override
    protected EventHandler[] getEventHandlers(AppContext context, PhysicsFeature feature) {
        List<EventHandler> handlers = new ArrayList<>();
        for (ApplFeatureImpl each : features) {
            handlers.addAll(Arrays.asList(each.getEventHandlers(context, feature)));
        }
        return handlers.toArray(new EventHandler[0]);
    }

    @Override
    public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
        List<ModelHook> hooks = new ArrayList<>();
        for (ApplFeatureImpl each : features) {
            hooks.addAll(Arrays.asList(each.getModelHooks(feature, context)));
        }
        fillModelHooks(feature, context, hooks);
        return hooks.toArray(new ModelHook[0]);
    }

    /** Fills in the model hooks, given those of the features (kept by default). */
    protected void fillModelHooks(PhysicsFeature feature, AppContext context, List<ModelHook> modelHooks) {
    }

    @Override
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) {
        List<PhysicsHook> hooks = new ArrayList<>();
        for (ApplFeatureImpl each : features) {
            hooks.addAll(Arrays.asList(each.getPhysicsHooks(feature, context)));
        }
        fillPhysicsHooks(feature, context, hooks);
        return hooks.toArray(new PhysicsHook[0]);
    }

    /** Fills in the physics hooks, given those of the features (kept by default). */
    protected void fillPhysicsHooks(PhysicsFeature feature, AppContext context, List<PhysicsHook> physicsHooks) {
    }
}
