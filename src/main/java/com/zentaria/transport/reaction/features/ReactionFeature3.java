/*
 * Defines a reaction feature that acts as its own physics hook and supplies the pieces a reaction
 * needs. It attaches two feature hooks for rate and reversibility settings. It adds reaction-rate
 * variables next to its own kf plot setup, formula and reaction-type event handlers, a
 * sequence-numbering event hook, and a study handler that carries the rate equations. New
 * instances are inserted after the last existing reaction, electron impact reaction or cross
 * section import feature. The feature requires the reaction engineering license.
 */
package com.zentaria.transport.reaction.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.StudyHandler;
import com.zentaria.applapi.StudyHook;
import com.zentaria.applapi.event.EventHandler;
import com.zentaria.applapi.event.FeatureEventBase;
import com.zentaria.applapi.features.ApplFeatureBase;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.events.ModelEventManager;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsFeatureList;
import com.zentaria.transport.reaction.events.ReactionSequenceHook;
import com.zentaria.transport.reaction.events.FormulaEventHandler;
import com.zentaria.transport.equations.ReactionRateEquations;
import com.zentaria.transport.reaction.equations.ReactionRateVariables;
import com.zentaria.transport.reaction.events.ReactionTypeEventHandler;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

import java.util.Map;

public class ReactionFeature3 extends ApplFeatureBase implements PhysicsHook {
    public ReactionFeature3(AppContext context) throws FlException {
        super(RelDB.Res.Reaction, context);
    }

    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[]{new ReactionRateFeature(), new ReversibleReactionSettings()};
    }

    public boolean useModelInputs() {
        return false;
    }

    public int[] getDimensions(AppContext context, int tag) {
        // Returns a single entry, the highest space dimension the context reports, so the feature
        // applies at that one dimension only.
        int[] dims = new int[]{context.getSDimMax()};
        return dims;
    }

    public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
        // No model hooks are contributed; all variable work goes through getPhysicsHooks.
        return new ModelHook[0];
    }

    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) {
        // Passing this alongside ReactionRateVariables is what makes defineVariables below run as
        // part of the physics hooks.
        return new PhysicsHook[]{new ReactionRateVariables(), this};
    }

    protected FeatureEventBase[] createFeatureEvents(AppContext context, PhysicsFeature feature) {
        return new FeatureEventBase[]{new FormulaEventHandler(feature), new ReactionTypeEventHandler(feature)};
    }

    public LicenseType[] licenseRequirements() {
        return new LicenseType[]{LicenseType.REACTION_ENGINEERING};
    }

    @Override
    public IApplFeature.Type getType() {
        return IApplFeature.Type.CONTRIBUTING;
    }

    // New reactions go right after the last existing reaction or cross section import feature
    public int getPositionInListForNewFeature(Physics physics, PhysicsFeatureList feats) {
        // Stays 0 when the list is empty or holds no matching feature, so the new reaction then
        // goes to the front.
        int pos = 0;

        for(int i = 0; i < feats.size(); ++i) {
            // Each list entry is a Map.Entry whose value is the PhysicsFeature. For features
            // [Species, Reaction, Species, CrossSectionImport, FeedStream], matches at 1 and 3
            // leave pos = 4, right after the import.
            if (((PhysicsFeature)((Map.Entry)feats.getFeatures().get(i)).getValue()).getApplfeatureID().equals(PlasmaDB.Res.CrossSectionImport.name()) || ((PhysicsFeature)((Map.Entry)feats.getFeatures().get(i)).getValue()).getApplfeatureID().equals(RelDB.Res.Reaction.name()) || ((PhysicsFeature)((Map.Entry)feats.getFeatures().get(i)).getValue()).getApplfeatureID().equals(RelDB.Res.ElectronImpactReaction.name())) {
                pos = i + 1;
            }
        }

        return pos;
    }

    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
        // Only when useArrhenius is "0" does kf get its own plot group. For sequence number 3, the
        // group name is the reaction plot group description plus "#3", and the kf suffix is "_3".
        if (feature.getString(RelDB.Var.useArrhenius.name()).equals("0")) {
            String plotGroupName = RelDB.Res.reactionplotgroup.descr() + "#" + feature.getString(RelDB.Var.rSequenceNo.name());
            VariableInfo plotGroup = model.variableInfo().group(plotGroupName).doPlot(true);
            String reactNo = "_" + feature.getString(RelDB.Var.rSequenceNo.name());
            model.setVariableInfo(RelDB.Var.kf.name(), reactNo, feature, new VariableInfo[]{plotGroup.copy()});
        }

    }

    protected void addEventHooks(ModelEventManager eventManager, AppContext context, PhysicsFeature parent) {
        // Each call appends a new ReactionSequenceHook to the parent's hook list, built from the
        // model's current application mode.
        parent.getEventHooks().add(new ReactionSequenceHook(context.getModelApplMode()));
    }

    public StudyHook createStudyHook(StudyFeature sf, PhysicsFeature parent, AppContext context) {
        // Wraps the rate equations for this parent in a StudyHandler, which is what the study
        // sees.
        StudyHandler handler = new StudyHandler();
        handler.add(new ReactionRateEquations(context, parent));
        return handler;
    }

    @Override
    protected EventHandler[] getEventHandlers(AppContext context, PhysicsFeature feature) {
        // Delegates to createFeatureEvents, so every call returns new formula and reaction-type
        // handlers.
        return this.createFeatureEvents(context, feature);
    }
}
