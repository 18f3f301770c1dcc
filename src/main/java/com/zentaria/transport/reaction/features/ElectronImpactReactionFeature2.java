/*
 * Defines a domain-level species node for a plasma transport model. Each call builds new objects:
 * property hooks, one initial-value provider, four boundary sub-features, model and physics hooks,
 * four event handlers and a study hook. The getters keep no state of their own. The only outside
 * state they change is the event-hook list of the given physics feature. Placement logic picks the
 * list position of a newly added node from the application feature IDs already present.
 */
package com.zentaria.transport.reaction.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.InitialValueProvider;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.StudyHandler;
import com.zentaria.applapi.StudyHook;
import com.zentaria.applapi.base.ResourceFeature;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.applapi.events.FeatureEventBase;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.events.ModelEventManager;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsFeatureList;
import com.zentaria.transport.equations.SpeciesEquations;
import com.zentaria.transport.reaction.events.SpeciesTypeEvent;
import com.zentaria.transport.reaction.events.SpeciesSequenceHook;
import com.zentaria.transport.reaction.events.ResetSpeciesEvent;
import com.zentaria.transport.plasma.HeavySpeciesFluxFeature;
import com.zentaria.transport.plasma.InletHeavySpeciesFeature;
import com.zentaria.transport.plasma.OutflowFeature;
import com.zentaria.transport.plasma.SymmetryHeavySpeciesFeature;
import com.zentaria.transport.reaction.equations.IonMobilityDiffusivity;
import com.zentaria.transport.reaction.equations.IonMobilityTemperature;
import com.zentaria.transport.reaction.equations.IonMobilityVariables;
import com.zentaria.transport.reaction.equations.IonTemperatureFixed;
import com.zentaria.transport.reaction.equations.MassTransportEquations;
import com.zentaria.transport.reaction.equations.MassTransportVariables;
import com.zentaria.transport.reaction.equations.PropertyVariables;
import com.zentaria.transport.reaction.equations.ReactionRateSource;
import com.zentaria.transport.reaction.equations.SpeciesInitialization;
import com.zentaria.transport.reaction.events.SpeciesDataEvent;
import com.zentaria.transport.reaction.events.SpeciesNameEventHandler;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class ElectronImpactReactionFeature2 extends ResourceFeature {
    /**
     * Unlike the reaction and surface reaction nodes in this package, which pass a fixed resource,
     * this node takes its resource id from the caller.
     */
    public ElectronImpactReactionFeature2(RelDB.Res id, AppContext appContext) throws FlException {
        super(id, appContext);
    }

    @Override
    protected FeatureHook[] getFeatureHooks() {
        // The node's properties come from these two hook objects and not from this class, in the
        // order listed.
        return new FeatureHook[] {
                new SpeciesThermoFeature(),
                new ReactionVariableDefinitions()
        };
    }

    protected InitialValueProvider[] getInitialConditions() {
        // A single provider, created anew on every call.
        return new InitialValueProvider[]{new ElectronInitialConditions()};
    }

    /**
     * Answers false whatever feature is passed, so a duplicate is refused in every case.
     */
    public boolean allowDuplicate(PhysicsFeature physicsFeature) {
        return false;
    }

    public IApplFeature.Type getType() {
        return IApplFeature.Type.CONTRIBUTING;
    }

    @Override
    public int[] getDimensions(AppContext appContext, int dim) {
        // Only the highest space dimension is listed, so the node sits on domains, not on
        // boundaries.
        return new int[]{appContext.getSDimMax()};
    }

    @Override
    public ApplFeatureImpl[] getSubFeatures(AppContext appContext) {
        // All four boundary sub-features are built against the same context and are created anew
        // on each call.
        return new ApplFeatureImpl[] { new InletHeavySpeciesFeature(appContext), new OutflowFeature(appContext), new HeavySpeciesFluxFeature(appContext),
                new SymmetryHeavySpeciesFeature(appContext)};
    }

    @Override
    public ModelHook[] getModelHooks(PhysicsFeature physicsFeature, AppContext appContext) {
        // SpeciesInitialization is also listed among the physics hooks, each time as a separate
        // instance, so it takes part in both stages.
        return new ModelHook[] { new SpeciesInitialization(), new MassTransportEquations()};
    }

    @Override
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature physicsFeature, AppContext appContext) {
        return new PhysicsHook[] { new PropertyVariables(), new MassTransportVariables(), new ReactionRateSource(), new SpeciesInitialization(),
                new IonTemperatureFixed(), new IonMobilityDiffusivity(), new IonMobilityVariables(), new IonMobilityTemperature()};
    }

    @Override
    public LicenseType[] licenseRequirements() {
        return new LicenseType[]{LicenseType.PLASMA};
    }

    // Insert after the last species node if there is one, otherwise after the last reaction node.
    public int getPositionInListForNewFeature(Physics physics, PhysicsFeatureList list) {
            // ret holds one past the index of the last Species node, and n one past the last
            // CrossSectionImport, Reaction or ElectronImpactReaction node. Both start at 0, so an
            // empty list, or one with none of these IDs, yields position 0. Example: the IDs
            // [Reaction, Species, CrossSectionImport] give n=3 and ret=2, so the result is 2.
            int ret=0;
            int n = 0;
            for(int i=0; i<list.size(); i++){
                // The IDs are compared as exact, case-sensitive strings, and the cast and lookup
                // are repeated for index i in each test.
                if (((PhysicsFeature)list.getFeatures().get(i).getValue()).getApplfeatureID().equals("CrossSectionImport") ||
                        ((PhysicsFeature)list.getFeatures().get(i).getValue()).getApplfeatureID().equals("Reaction")||
                        ((PhysicsFeature)list.getFeatures().get(i).getValue()).getApplfeatureID().equals("ElectronImpactReaction")){
                    n = i+1;
                }
                if (((PhysicsFeature)list.getFeatures().get(i).getValue()).getApplfeatureID().equals("Species")){
                    ret = i+1;
                }
            }
            // A Species match wins even when reaction nodes come after it, as in the example
            // above.
            if (ret>0) return ret;
            return n;
    } //getPositionInListForNewFeature


    @Override
    protected EventHandler[] getEventHandlers(AppContext appContext, PhysicsFeature physicsFeature) {

        // Delegates to createFeatureEvents, so overriding that method alone changes the handler
        // set.
        return createFeatureEvents(appContext, physicsFeature);
    }

    protected FeatureEventBase[] createFeatureEvents(AppContext appContext, PhysicsFeature physicsFeature) {
        // All four handlers are bound to the same physics feature, and new ones are built on every
        // call.
        return new FeatureEventBase[]{
                new SpeciesNameEventHandler(physicsFeature),
                new SpeciesTypeEvent(physicsFeature),
                new ResetSpeciesEvent(physicsFeature),
                new SpeciesDataEvent(physicsFeature)
        };
    }

    public boolean useModelInputs() {
        return false;
    }

    @Override
    protected void addEventHooks(ModelEventManager modelEventManager, AppContext appContext, PhysicsFeature physicsFeature) {
        // Appends to the physics feature's own hook list, so each call adds another
        // SpeciesSequenceHook built from the context's model application mode.
        physicsFeature.getEventHooks().add(new SpeciesSequenceHook(appContext.getModelApplMode()));
    }

    @Override
    public StudyHook createStudyHook(StudyFeature sf, PhysicsFeature physicsFeature,  AppContext appContext) {
        // The returned handler holds one SpeciesEquations, built with the flag true and this
        // physics feature.
        StudyHandler handler = new StudyHandler();
        handler.add(new SpeciesEquations(appContext, true, physicsFeature));
        return handler;
    }

}
