// Stand-in for the Zentaria host API: defines a feature's equations and constraints, then finishes the model.
package com.zentaria.applapi;

import com.zentaria.model.internal.physics.PhysicsFeature;

public interface ModelHook extends ApplElement, SecondaryFeature, AssignFunction, AuxiliaryFeature {
    void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature);

    void finish(Appl2Model model, AppContext context, PhysicsFeature feature);
}
