// Stand-in for the Zentaria host API: the base of a feature on pairs of boundaries; the steps are ApplFeatureImpl's,
// and it is a PhysicsHook and ModelHook with the host's plain default for each step.
package com.zentaria.applapi;

import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.stdfeatures.StandardFeatureHook;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.applapi.ResourceDataBase;

public class PairFeature extends ApplFeatureImpl implements PhysicsHook, ModelHook {
    /** The scope of the pair's field names (the interface's, by default). */
    protected String scope = "";

    /** The resource the feature was made of, and the context it was made in. */
    protected final ResourceDataBase resource;
    protected final AppContext appContext;

    public PairFeature(ResourceDataBase resource, AppContext context) {
        super(resource, context);
        this.resource = resource;
        this.appContext = context;
    }

    /** A pair feature is on pairs of boundaries. */
    @Override
    protected int[] getDimensions(AppContext context, int dim) {
        return new int[]{context.getSDimMax() - 1};
    }

    /** The pair that the feature is on: in the stand-in, the feature itself holds the pair's boundaries. */
    public PhysicsFeature getPair(PhysicsFeature feature) {
        return feature;
    }

    public PhysicsFeature pairOf(PhysicsFeature feature) {
        return getPair(feature);
    }

    public PhysicsFeature getPairFeature(PhysicsFeature feature) {
        return getPair(feature);
    }

    /** The name of the operator that maps values of the pair's other side to the destination (or to the source). */
    public String getOperator(PhysicsFeature feature, boolean destination) {
        return (destination ? "src2dst_" : "dst2src_") + getPair(feature).tag();
    }

    public String meanName(PhysicsFeature feature, boolean destination) {
        return getOperator(feature, destination);
    }

    public String getPairSuffix(PhysicsFeature feature, boolean destination) {
        return getOperator(feature, destination);
    }

    /** The destination side of the pair: the feature's boundaries in the stand-in. */
    public Selection destinationSelection(PhysicsFeature feature) {
        return getPair(feature).selection();
    }

    /** The source side of the pair: the feature's boundaries in the stand-in. */
    public Selection sourceSelection(PhysicsFeature feature) {
        return getPair(feature).selection();
    }

    public Selection dstSelection(PhysicsFeature feature) {
        return destinationSelection(feature);
    }

    public Selection srcSelection(PhysicsFeature feature) {
        return sourceSelection(feature);
    }

    /** The host refuses a pair whose source side has no boundaries. */
    public void checkSource(PhysicsFeature feature) {
        if (sourceSelection(feature).isEmpty()) {
            throw new IllegalStateException("The source of the pair " + getPair(feature).tag() + " is empty");
        }
    }

    /** The host refuses a pair whose destination side has no boundaries. */
    public void checkDestination(PhysicsFeature feature) {
        if (destinationSelection(feature).isEmpty()) {
            throw new IllegalStateException("The destination of the pair " + getPair(feature).tag() + " is empty");
        }
    }

    /** The host's default for each model step: nothing of its own. */
    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
    }

    public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
    }

    public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {
    }

    /** The host's standard settings of a pair feature (its pairs); they declare none of their own in the stand-in. */
    public static class PairHook extends StandardFeatureHook {
        private final PairFeature feature;

        public PairHook(PairFeature feature) {
            this.feature = feature;
        }

        public PairFeature getFeature() {
            return feature;
        }
    }

    /** The host's standard parameters of a pair feature; they declare none of their own in the stand-in. */
    public static class ParameterHook extends PairHook {
        public ParameterHook(PairFeature feature) {
            super(feature);
        }
    }

    /** The fields the pair maps between its sides; subclasses name them. */
    protected String[] getRequiredFields(com.zentaria.model.internal.physics.Physics physics) {
        return new String[0];
    }

    public String getOperatorName(PhysicsFeature feature, boolean destination) {
        return getOperator(feature, destination);
    }

    public Selection getSourceSelection(PhysicsFeature feature) {
        return sourceSelection(feature);
    }

    public Selection getDestinationSelection(PhysicsFeature feature) {
        return destinationSelection(feature);
    }

    /** The feature is its own hook: its variables and its equations. */
    public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
        return new ModelHook[] { this };
    }

    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) {
        return new PhysicsHook[] { this };
    }
}
