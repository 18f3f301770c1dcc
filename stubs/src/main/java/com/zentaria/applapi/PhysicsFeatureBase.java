// Stand-in for the Zentaria host API: the base of a feature of a physics interface; the steps are ApplFeatureImpl's,
// and it is a PhysicsHook and ModelHook with the host's plain default for each step.
package com.zentaria.applapi;

import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.physics.IPhysicalQuantity;

public class PhysicsFeatureBase extends ApplFeatureImpl implements PhysicsHook, ModelHook {
    private IPhysicalQuantity[] quantities = new IPhysicalQuantity[0];
    /** The feature's type in its table (null for a feature made by name). */
    protected ResourceDataBase resource;

    public PhysicsFeatureBase(String name, String descr, String shortName, AppContext context) {
        super(name, descr, shortName, context);
    }

    /** A feature of an interface is on its boundaries unless it says otherwise (the domain features name
     * their dimension). */
    @Override
    protected int[] getDimensions(AppContext context, int dim) {
        return new int[]{context.getSDimMax() - 1};
    }

    public PhysicsFeatureBase(ResourceDataBase resource, AppContext context) {
        super(resource, context);
        this.resource = resource;
    }

    /** A feature on the fields of these quantities. */
    public PhysicsFeatureBase(ResourceDataBase resource, AppContext context, IPhysicalQuantity[] quantities) {
        super(resource, context);
        this.resource = resource;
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

    /** The fields the feature is on: none of its own unless a subclass names them. */
    protected String[] getFieldNames(com.zentaria.model.internal.physics.Physics physics) {
        return new String[0];
    }

    /** The feature that holds the pair of boundaries: in the stand-in, the feature itself. */
    public PhysicsFeature resolveFeature(PhysicsFeature feature) {
        return feature;
    }

    /** The destination boundaries of the pair: the feature's boundaries in the stand-in. */
    public com.zentaria.model.internal.Selection getDestination(PhysicsFeature feature) {
        return resolveFeature(feature).selection();
    }

    /** The source boundaries of the pair: the feature's boundaries in the stand-in. */
    public com.zentaria.model.internal.Selection getSource(PhysicsFeature feature) {
        return resolveFeature(feature).selection();
    }

    /** The scope that gives the other side's values on the destination (or on the source): its mapping operator. */
    public String getScope(PhysicsFeature feature, boolean destination) {
        return (destination ? "src2dst_" : "dst2src_") + resolveFeature(feature).tag();
    }
}
