/*
 * Defines the general reaction node with the fixed Reaction resource as its identity. It draws its
 * properties from a rate hook and an equilibrium-settings hook and adds variables only at the
 * physics stage. Handlers respond to formula, Arrhenius, equilibrium-constant, type and reset
 * events. A newly added node is placed right after the last existing Reaction node, and the study
 * stage gets a handler built around ReactionRateEquations.
 */
package com.zentaria.transport.reaction.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.StudyHandler;
import com.zentaria.applapi.StudyHook;
import com.zentaria.applapi.base.ResourceFeature;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.applapi.events.FeatureEventBase;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsFeatureList;
import com.zentaria.transport.equations.ReactionRateEquations;
import com.zentaria.transport.reaction.equations.ReactionParameterVariables;
import com.zentaria.transport.reaction.events.FormulaEventHandler;
import com.zentaria.transport.reaction.events.ReactionTypeEventHandler;
import com.zentaria.transport.reaction.events.ResetReactionHandler;
import com.zentaria.transport.reaction.events.SpecifyEquilibriumConstantEvent;
import com.zentaria.transport.reaction.events.UseArrheniusEvent2;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class ReactionFeature2 extends ResourceFeature {


    public ReactionFeature2(AppContext mgr) throws FlException {
        // Passing the fixed Reaction resource gives every instance the feature ID that
        // getPositionInListForNewFeature searches for.
        super(RelDB.Res.Reaction, mgr);
    }

    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[]{
                new ReactionRateFeature(),
                new EquilibriumRateSettings()};
    }

    public int[] getDimensions(AppContext appContext, int dim) {
        // Only the highest space dimension, so reactions sit on domains.
        return new int[]{appContext.getSDimMax()};
    }

    public IApplFeature.Type getType() {
        return IApplFeature.Type.CONTRIBUTING;
    }

    public ModelHook[] getModelHooks(PhysicsFeature physicsFeature, AppContext appContext) {
        // Returns an empty array: the node adds nothing at the model stage, only the parameter
        // variables at the physics stage.
        return new ModelHook[] {};
    }

    @Override
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature physicsFeature, AppContext appContext) {
        return new PhysicsHook[] { new ReactionParameterVariables()};
    }

    @Override
    protected EventHandler[] getEventHandlers(AppContext appContext, PhysicsFeature physicsFeature) {
        // Delegates to createFeatureEvents, so that method defines the full handler set.
        return createFeatureEvents(appContext, physicsFeature);
    }

    protected FeatureEventBase[] createFeatureEvents(AppContext appContext, PhysicsFeature physicsFeature) {
        // All five handlers are bound to the same physics feature and are created anew on each
        // call.
        return new FeatureEventBase[] {
                new FormulaEventHandler(physicsFeature),
                new UseArrheniusEvent2(physicsFeature),
                new SpecifyEquilibriumConstantEvent(physicsFeature),
                new ReactionTypeEventHandler(physicsFeature),
                new ResetReactionHandler(physicsFeature)
        };
    }

    public LicenseType[] licenseRequirements() {
        return new LicenseType[]{LicenseType.REACTION_ENGINEERING};
    }


    // Insert after the last reaction node.
    public int getPositionInListForNewFeature(Physics physics, PhysicsFeatureList list) {
            // n ends as one past the index of the last node whose ID equals the enum name
            // "Reaction", or 0 if there is none. Example: the IDs [Species, Reaction, Reaction,
            // SurfaceReaction] give n=3, placing the new node after the second Reaction and before
            // the surface reaction.
            int n = 0;
            for(int i=0; i<list.size(); i++){
                if (((PhysicsFeature)list.getFeatures().get(i).getValue()).getApplfeatureID().equals(RelDB.Res.Reaction.name())){
                    n = i+1;
                }
            }
            return n;
    } //getPositionInListForNewFeature

    public boolean useModelInputs() {
        return false;
    }

    @Override
    public StudyHook createStudyHook(StudyFeature studyFeature, PhysicsFeature physicsFeature, AppContext appContext) {
        // The handler holds one ReactionRateEquations, built from the context and this physics
        // feature.
        StudyHandler handler = new StudyHandler();
        handler.add(new ReactionRateEquations(appContext, physicsFeature));
        return handler;
    }

}
