// Stand-in for the Zentaria host API: the base of a feature of a physics interface; the steps are ApplFeatureImpl's,
// and it is a PhysicsHook and ModelHook with the host's plain default for each step.
package com.zentaria.applapi;

import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.physics.IPhysicalQuantity;

public class PhysicsFeatureBase extends ApplFeatureImpl implements PhysicsHook, ModelHook {
    private IPhysicalQuantity[] quantities = new IPhysicalQuantity[0];

    public PhysicsFeatureBase(String name, String descr, String shortName, AppContext context) {
        super(name, descr, shortName, context);
    }

    public PhysicsFeatureBase(ResourceDataBase resource, AppContext context) {
        super(resource, context);
    }

    /** A feature on the fields of these quantities. */
    public PhysicsFeatureBase(ResourceDataBase resource, AppContext context, IPhysicalQuantity[] quantities) {
        super(resource, context);
        this.quantities = quantities.clone();
    }

    /** The quantities whose fields the feature is on (none where it was not given any). */
    public IPhysicalQuantity[] getQuantities() {
        return quantities.clone();
    }

    /** The host's default for each model step: nothing of its own. */
    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
    }

    public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
    }

    public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {
    }

    /** The variable of one of the feature's quantities: its dependent variable, unless a subclass defines it. */
    protected Expression createQuantityVariable(Appl2Model model, AppContext context, PhysicsFeature feature, IPhysicalQuantity quantity) {
        return model.getQuantity(quantity, new String[0]);
    }
}
