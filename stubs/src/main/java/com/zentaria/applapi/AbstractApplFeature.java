// Stand-in for the Zentaria host API: the base of a feature given by its name, description and short name (the tag's
// prefix); the steps are ApplFeatureImpl's, and it is a PhysicsHook and ModelHook with the host's plain default for each step.
package com.zentaria.applapi;

import com.zentaria.model.internal.physics.PhysicsFeature;
public class AbstractApplFeature extends ApplFeatureImpl implements PhysicsHook, ModelHook {
    public AbstractApplFeature(String name, String descr, String shortName, AppContext context) {
        super(name, descr, shortName, context);
    }

    /** The host's default for each model step: nothing of its own. */
    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
    }

    public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
    }

    public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {
    }
}
