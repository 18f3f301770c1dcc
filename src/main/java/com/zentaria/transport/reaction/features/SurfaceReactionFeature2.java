package com.zentaria.transport.reaction.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.StudyHandler;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.applapi.events.FeatureEventBase;
import com.zentaria.applapi.feature.StandardFeature;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsFeatureList;
import com.zentaria.transport.equations.IrreversibleReactionEquations;
import com.zentaria.transport.reaction.equations.ParamVars;
import com.zentaria.transport.reaction.events.ResetSurfaceReactionEvent;
import com.zentaria.transport.reaction.events.FormulaEvent;
import com.zentaria.transport.reaction.events.ReactionTypeEventHandler;
import com.zentaria.transport.reaction.events.UseArrheniusEvent;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

import java.util.Map;

/**
 * Surface Reaction.
 */
public class SurfaceReactionFeature2 extends StandardFeature {
    /**
     * Constructor for the surface reaction feature.
     *
     * @throws com.zentaria.util.exceptions.FlException
     */
    public SurfaceReactionFeature2(AppContext aAppCont)
                                                     throws FlException {
        super(RelDB.Res.SurfaceReaction, aAppCont);
    }

    public int[] getDimensions(AppContext aC, int vIndex) {
        // Returns a single entry: the feature exists only on the model's highest spatial
        // dimension.
        int dim = aC.getSDimMax();
        return new int[]{dim};
    }

    protected FeatureHook[] getFeatureHooks() {
        // A new ReactionArrheniusSettings instance is created on every call.
        return new FeatureHook[]{new ReactionArrheniusSettings()};
    }

    /**
     * No default adapters to return.
     */
    public ModelHook[] getModelHooks(PhysicsFeature feat, AppContext aAppCont) {
        return new ModelHook[0];
    }

    /**
     * Adds hook to get called for variable definition etc.
     */
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feat, AppContext aAppCont) {
        return new PhysicsHook[]{new ParamVars()};
    }

    public LicenseType[] licenseRequirements() {
        return new LicenseType[]{LicenseType.REACTION};
    }

    protected FeatureEventBase[] createFeatureEvents(AppContext appCtx, PhysicsFeature feat) {
        // Four event handlers are attached, in this order. getEventHandlers returns this same
        // array.
        return new FeatureEventBase[]{
                                new UseArrheniusEvent(feat),
                                new ReactionTypeEventHandler(feat),
                                new ResetSurfaceReactionEvent(feat),
                                new FormulaEvent(feat)
                                };
    }

    /**
     * Places the new feature after the last reaction, electron impact
     * reaction or surface reaction feature in the list.
     *
     * @param aModel    The current model.
     * @param aFlist    The feature list of the physics model that the
     *                  surface reaction is to be added to.
     * @return The position of the surface reaction feature in the feature
     *         list.
     */
    public int getPositionInListForNewFeature(Physics aModel, PhysicsFeatureList aFlist){
        // An empty list, or one with no reaction-type features, returns 0, which puts the new
        // feature first.
        int retval=0;
        for (int i=0;i<aFlist.size();i++){
            // Each entry from getFeatures() is treated as a Map.Entry whose value is a
            // PhysicsFeature.
            if (((PhysicsFeature) ((Map.Entry) aFlist.getFeatures().get(i)).getValue()).getApplfeatureID().equals(
                   RelDB.Res.Reaction.name())
                || ((PhysicsFeature) ((Map.Entry) aFlist.getFeatures().get(i)).getValue()).getApplfeatureID().equals(
                   RelDB.Res.ElectronImpactReaction.name())){
                // Both branches set retval to i+1, so the last match wins. For example, [Reaction,
                // X, SurfaceReaction, Y] gives 3, placing the new feature just after
                // SurfaceReaction.
                retval=i+1;
            }
            else if (((PhysicsFeature) ((Map.Entry) aFlist.getFeatures().get(i)).getValue()).getApplfeatureID().equals(
                   RelDB.Res.SurfaceReaction.name())){
                retval=i+1;
            }
        }
        return retval;
    }
    /**
     * Create the corresponding solver handler for this feature.
     */
    public StudyHandler createStudyHandler(StudyFeature aSF,
                                             PhysicsFeature feature,
                                             AppContext aAC) {
        StudyHandler handler = new StudyHandler();
        // The handler carries only the irreversible reaction equations for this feature.
        handler.add(new IrreversibleReactionEquations(aAC, feature));
        return handler;
    }

    @Override
    protected EventHandler[] getEventHandlers(AppContext aAppCtx, PhysicsFeature aFeat) {
        return createFeatureEvents(aAppCtx, aFeat);
    }
}
