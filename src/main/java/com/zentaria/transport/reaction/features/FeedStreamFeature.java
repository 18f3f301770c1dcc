/*
 * Declares a feed stream setting for reactor models, offered only when the reactor property names
 * a semibatch, cstrvol or cstrmass reactor, and only under a REACTION license. The same object
 * serves as its own feature hook and physics hook. Its PropertyBuilder methods declare vf, Tf and
 * F0 and group two of them. defineVariables later reads each parameter's string back from the
 * PhysicsFeature and turns it into a model variable tagged with that feature. It adds no model
 * hooks and no event handlers.
 */
package com.zentaria.transport.reaction.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.ModeDependentFeature;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.applapi.events.FeatureEventBase;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

/**
 * Feed stream feature.
 */
public class FeedStreamFeature extends ApplFeatureImpl implements ModeDependentFeature, FeatureHook, PhysicsHook {

    /**
     * The name, description and short name all come from the FeedStream resource entry.
     */
    public FeedStreamFeature(AppContext aContext) throws FlException {
        super(RelDB.Res.FeedStream.name(), RelDB.Res.FeedStream.descr(), RelDB.Res.FeedStream.shortName(), aContext);
    }

    public ModelHook[] getModelHooks(PhysicsFeature feat, AppContext aContext) {
        return new ModelHook[0];
    }

    /**
     * Returning this registers this instance as the only physics hook, so the PhysicsHook methods
     * this class implements, such as defineVariables, belong to the same object.
     */
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feat, AppContext aContext) {
        return new PhysicsHook[]{this};
    }

    /**
     * Returns a single entry, the context's getSDimMax() value; for example, 3 yields {3}.
     */
    public int[] getDimensions(AppContext aContext, int version) {
        int dim = aContext.getSDimMax();
        return new int[]{dim};
    }

    public IApplFeature.Type getType() {
        return IApplFeature.Type.EXCLUSIVE;
    }

    /**
     * Follows the same pattern as getPhysicsHooks: the five PropertyBuilder methods in this class
     * serve as the feature's property hook.
     */
    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[]{this};
    }

    public void defineDependencies(PropertyBuilder pb, AppContext appContext) {
    }

    public void setDefaults(PropertyBuilder pb, AppContext appContext) {
    }

    /**
     * Adds the feed stream property group in the UI.
     */
    public void defineGroups(PropertyBuilder pb, AppContext appContext) {
        // Only vf and Tf go into the expanded group; F0, which defineParameters adds, stays
        // outside it.
        pb.addGroup(RelDB.Res.feestreamproperties.descr(), new String[]{RelDB.Var.vf.name(), RelDB.Var.Tf.name()}).expand();
    }

    /**
     * Adds the feed stream variable definitions.
     */
    public void defineParameters(PropertyBuilder pb, AppContext appContext) {
        pb.addVariable(RelDB.Var.vf);
        pb.addVariable(RelDB.Var.Tf);
        pb.addVariable(RelDB.Var.F0);
    }

    public void defineOptions(PropertyBuilder pb, AppContext appContext) {

    }

    /**
     * Defines all variables for Feedstream
     *
     * @param model
     * @param ctx
     * @param feat
     */
    public void defineVariables(Appl2Model model, AppContext ctx,
                                     PhysicsFeature feat) {
        // One VariableInfo, switched to full scope, is shared by all three variables.
        VariableInfo vinf = model.getVariableInfo().useFullScope(true);
        // feat.tag() must return a String for this to compile, so the result is a concatenation: a
        // tag "fs1" gives "_fs1", the suffix passed with each variable.
        String idtag = '_' + feat.tag();
        // Flow rate
        Expression vf = new Expression(feat.getParamValue(RelDB.Var.vf.name())
                .getString());
        // Each parameter's current string value becomes the Expression; the local vf is then
        // reused for Tf and F0.
        model.addVariable(RelDB.Var.vf, idtag, vf, vinf);
        // Inlet temperature
        vf = new Expression(feat.getParamValue(RelDB.Var.Tf.name())
                .getString());
        model.addVariable(RelDB.Var.Tf, idtag, vf, vinf);
        vf = new Expression(feat.getParamValue(RelDB.Var.F0.name())
                .getString());
        model.addVariable(RelDB.Var.F0, idtag, vf, vinf);
    }

    /**
     * No feature items.
     */
    protected FeatureEventBase[] createFeatureEvents(AppContext appCtx,
                                                 PhysicsFeature feat) {
        return new FeatureEventBase[0];
    }

    /**
     * Properties required by the mode.
     *
     * @param mode The mode element
     * @return Array with property names.
     */
    public String[] getRequiredModeProps(IApplMode mode) {
        // Names the reactor property, which is the one isApplicable reads.
        return new String[]{RelDB.Res.reactor.name()};
    }

    /**
     * The feed stream feature works with semibatch,
     * cstrvol and cstrmass reactors.
     */
    public boolean isApplicable(Physics physicsModel,
                                      ParameterContainer paramContainer) {
        // Looks up the reactor property's string again for each test and returns true on the first
        // of the three names it equals; any other reactor type falls through to false.
        if (physicsModel.prop(RelDB.Res.reactor.name()).getString(RelDB.Res.reactor.name()).equals(RelDB.Res.semibatch.name())) {
            return true;
        }
        if (physicsModel.prop(RelDB.Res.reactor.name()).getString(RelDB.Res.reactor.name()).equals(RelDB.Res.cstrvol.name())) {
            return true;
        }
        if (physicsModel.prop(RelDB.Res.reactor.name()).getString(RelDB.Res.reactor.name()).equals(RelDB.Res.cstrmass.name())) {
            return true;
        }
        return false;
    }

    public ModeDependentFeature asFeatureInterface() {
        return this;
    }

    public LicenseType[] licenseRequirements() {
        return new LicenseType[]{LicenseType.REACTION};
    }

    /**
     * No feature items - returning an empty list
     */
    @Override
    protected EventHandler[] getEventHandlers(AppContext aAppCtx, PhysicsFeature aFeat) {
        // Delegates to createFeatureEvents, so the result is always an empty array;
        // FeatureEventBase[] is returned as EventHandler[] through array covariance.
        return createFeatureEvents(aAppCtx, aFeat);
    }
}
