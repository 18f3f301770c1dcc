// Stand-in for the Zentaria host API: the base of a feature that constrains its variables; the steps are
// ApplFeatureImpl's, and it is a PhysicsHook and ModelHook with the host's plain default for each step.
package com.zentaria.applapi;

import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.applapi.ResourceDataBase;

public class ConstraintFeature extends ApplFeatureImpl implements PhysicsHook, ModelHook {
    public ConstraintFeature(ResourceDataBase resource, AppContext context) {
        super(resource, context);
    }

    /** The constraint feature is its own model hook. */
    public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
        return new ModelHook[] { this };
    }

    /** The host's default for each model step: nothing of its own. */
    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
    }

    public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
    }

    public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {
    }

    /** The name of the function that the feature's constraint applies to its source (src2dst: source to destination). */
    protected String getConstraintFunction(PhysicsFeature feature, boolean src2dst) {
        return (src2dst ? "src2dst_" : "dst2src_") + feature.tag();
    }
}
