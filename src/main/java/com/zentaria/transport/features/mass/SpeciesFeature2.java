package com.zentaria.transport.features.mass;

import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.TransportEquationText;
import com.zentaria.transport.diffusion.SpeciesTransport;
import com.zentaria.transport.util.MassTransportDB;

/** This Feature defines the physics related objects for the
 * mass transport physics feature applied for domains.
 *
 */

public class SpeciesFeature2 extends SpeciesFeatureBase {

    /**
     * Constructor.
     *
     * @param context AppContext
     * @param res  Specific resource with strings describing this feature.
     * @param pq   Quantity for which this feature reacts. (E.g. concentration)
     */

    public SpeciesFeature2(AppContext context,
                          MassTransportDB.Res res, IPhysicalQuantity pq) {
        // Resource strings come from res, so one class serves several species features that differ
        // only in resource and quantity.
        super(res, context, pq);

    }

    /**
     * Returns instances for sub-selections.
     *
     * @param prop physics properties
     * @param context AppContext
     * @return ModelHook[] of contained instances
     */
    public ModelHook[] getModelHooks(PhysicsFeature prop,
                                              AppContext context) {
            // Each hook method builds a fresh SpeciesTransport for the same physicalQuantity, so
            // the physics, model and feature contributions stay consistent but are separate
            // instances.
            return new ModelHook[]{new SpeciesTransport(physicalQuantity)};
    }

    /**
     * Returns instances for the overall gui tree node.
     * These are instances that are valid for a whole space dimension
     * with no sub-selection.
     *
     * @param prop physics properties
     * @param context AppContext
     * @return PhysicsHook[] of contained instances
     */
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature prop,
                                               AppContext context) {
            return new PhysicsHook[]{new SpeciesTransport(physicalQuantity)};
    }

    /**
     * Space dimension: updates selection of default node.
     *
     * @param context AppContext
     * @param sdim int
     * @return int[]
     */
    public int[] getDimensions(AppContext context, int sdim) {
        // Applies at domain level, the model's maximum space dimension. The sdim argument is
        // ignored.
        return new int[]{context.getSDimMax()};
    }

     /**
     *  Type of this feature
     */
   public IApplFeature.Type getType() {
        return IApplFeature.Type.CONTRIBUTING;
    }

    /**
     * Contributing features for 'physics'.
     */
    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[]{new SpeciesTransport(physicalQuantity)};
    }

    /**
     * Response to the AppContext request to create equations.
     *
     * @param sFeature StudyFeature which equations are to be created.
     * @param pFeat PhysicsFeature
     * @param context AppContext
     *
     * @return the transport equations
     */
    public EquationDisplay createEquationDisplay
            (StudyFeature sFeature, PhysicsFeature pFeat, AppContext context) {
        // The equation text gets the same physicalQuantity as the hooks, so the displayed
        // equations name the quantity that is actually solved for.
        return new TransportEquationText(sFeature, pFeat, context,
                                         physicalQuantity);
    }
}
